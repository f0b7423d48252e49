/*
 * Checks update handling through UmengUpdateAgent.offer, which sets the update the agent reports.
 * The menu check reports no update, or downloads and then installs an offered one. The check run
 * in onCreate marks the update menu entry. The offer is static, so withdraw clears it after every
 * test.
 */
package com.pelvivel.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void withdraw() {
        // Without this, an offer from one test would reach the next.
        UmengUpdateAgent.offer(null);
    }

    private static UpdateResponse offer() {
        UpdateResponse response = new UpdateResponse();
        response.version = "2.0";
        response.updateLog = "Faster alarms";
        UmengUpdateAgent.offer(response);
        return response;
    }

    private static Dialog checkFromMenu(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem());
        // The click closes the panel and runs a check with the result listener.
        main.updateMenuText.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMenuCheckTellsOfNoUpdate() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        checkFromMenu(main);
        assertEquals(app.getString(R.string.update_toast_no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuCheckDownloadsThenInstallsAnOfferedUpdate() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        offer();
        // The dialog shows the offered version in its title and the update log as its message.
        Dialog dialog = checkFromMenu(main);
        assertEquals(String.format(app.getString(R.string.dialog_update_title), "2.0"),
                ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
        assertEquals("Faster alarms", ((TextView) dialog.findViewById(R.id.txt_dialog_msg)).getText().toString());
        // The first click on the right button starts a background download and closes the dialog.
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertEquals(app.getString(R.string.tips_update_bg), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // On a second check the same button starts an ACTION_VIEW intent for the apk file, named
        // after the offered version.
        checkFromMenu(main).findViewById(R.id.btn_dialog_right).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("update-2.0.apk"));
    }

    @Test
    public void theAutomaticCheckMarksTheMenuRed() {
        // The offer is made before the activity is set up, because the automatic check runs in
        // onCreate.
        offer();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getString(R.string.menu_new_edition), main.updateMenuText.getText().toString());
        assertEquals(Color.RED, main.updateMenuText.getCurrentTextColor());
    }
}
