package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the vendor's update SDK (not served; it talks to the vendor's servers). There is no
 * update server here: a check answers status 1 (no update) unless a test's own call to offer()
 * has put up a response, then status 0 with it. A download leaves the version's file in the app's
 * cache folder.
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static UpdateResponse offered;

    /** Only a test calls this: the response the next checks find. */
    public static void offer(UpdateResponse response) {
        offered = response;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        // Calls the listener at once, on the caller's thread, before update returns, while Umeng's
        // agent answers later, after its network check.
        if (listener != null) {
            listener.onUpdateReturned(offered == null ? 1 : 0, offered);
        }
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> startDownload(context, response))
                .show();
    }

    private static File fileOf(Context context, UpdateResponse response) {
        return new File(context.getCacheDir(), "update-" + response.version + ".apk");
    }

    public static void startDownload(Context context, UpdateResponse response) {
        try {
            // Creates an empty file where Umeng's agent downloads the package.
            fileOf(context, response).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = fileOf(context, response);
        return file.exists() ? file : null;
    }

    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
