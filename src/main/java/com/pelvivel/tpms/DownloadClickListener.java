/*
 * Handles the download button of the update dialog. If the Umeng update agent already holds a
 * downloaded package for this response, it starts installing that file. Otherwise it starts a
 * background download and tells the user with a long toast. MainActivity, used as the context, is
 * reached through the UpdateResultListener that created this handler.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 下载按钮的OnClickListener监听器，点击后开始下载更新软件，或者下载完成后开始安装软件
 * 
 */
class DownloadClickListener implements View.OnClickListener {

    DownloadClickListener(UpdateResultListener resultListener, UpdateResponse updateResponse) {
        this.resultListener = resultListener;
        this.updateResponse = updateResponse;
    }

    final UpdateResultListener resultListener;
    private final UpdateResponse updateResponse;
    
    @Override
    public void onClick(View v) {
        File downloadedFile = UmengUpdateAgent.downloadedFile(resultListener.mainActivity, updateResponse);
        // A null file means no finished download exists yet for this response.
        if(downloadedFile == null){
            UmengUpdateAgent.startDownload(resultListener.mainActivity, updateResponse);
            Toast.makeText(resultListener.mainActivity, R.string.tips_update_bg,
                    Toast.LENGTH_LONG).show();
        } else {
            UmengUpdateAgent.startInstall(resultListener.mainActivity, downloadedFile);
        }
    }

}
