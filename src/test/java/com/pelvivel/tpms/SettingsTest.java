/*
 * Checks the settings and web screens as a user reaches them, through the main screen's menu. Each
 * test opens its screen with openFromMenu and acts on the views. It checks what the views show,
 * what was saved to preferences and, for some settings, the static fields of Settings. The bar
 * tests move SeekBars with key presses, so the bars' listeners run as they do for a user, and the
 * expected numbers show each bar's offset from its stored value.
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.component.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens a screen from the main screen's menu. */
    private <T extends android.app.Activity> ActivityController<T> openFromMenu(Class<T> type, int entry) {
        // A fresh MainActivity on each call; selecting the options item shows the menu panel so
        // the entry can be clicked.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onOptionsItemSelected(new RoboMenuItem());
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the entry opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves a bar as a user does, with the keys. */
    private static void drag(SeekBar bar, int to) {
        int code = to > bar.getProgress() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        // Setting the key step to the distance lets one key press land on the target: from 200 to
        // 250 the step is 50 and DPAD_RIGHT is used.
        bar.setKeyProgressIncrement(Math.abs(to - bar.getProgress()));
        bar.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void theBoundDeviceShowsAndChooseBindOpensTheScan() {
        ActivityController<SettingsActivity> controller = openFromMenu(SettingsActivity.class, R.id.menu_settings);
        SettingsActivity settings = controller.get();
        // With nothing bound, the id shows the none text and the name view is hidden.
        assertEquals(app.getString(R.string.settings_bind_none), text(settings, R.id.bind_id));
        assertEquals(View.GONE, settings.findViewById(R.id.bind_name).getVisibility());

        settings.findViewById(R.id.choose_bind).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        PreferenceUtil.saveStringToSharedPref(app, "bind_mac", "00:11:22:33:44:55");
        PreferenceUtil.saveStringToSharedPref(app, "bind_name", "TPMS");
        PreferenceUtil.putBoolean(app, "bind_isble", true);
        // The binding is read again on resume, so a stop and restart is enough to show new
        // preferences.
        controller.pause().stop().restart().resume();
        assertEquals("00:11:22:33:44:55", text(settings, R.id.bind_id));
        assertEquals("TPMS", text(settings, R.id.bind_name));
        // The name is blue for a BLE device and black for a classic one.
        assertEquals(Color.BLUE, ((TextView) settings.findViewById(R.id.bind_name)).getCurrentTextColor());

        PreferenceUtil.putBoolean(app, "bind_isble", false);
        controller.pause().stop().restart().resume();
        assertEquals(Color.BLACK, ((TextView) settings.findViewById(R.id.bind_name)).getCurrentTextColor());
    }

    @Test
    public void theCheckboxesSaveAtOnce() {
        SettingsActivity settings = openFromMenu(SettingsActivity.class, R.id.menu_settings).get();
        // keep_screen_on and the alarm volume box start checked, so their clicks turn them off
        // while the clicks on auto_boot and show_voltage turn those on.
        assertTrue(((CheckBox) settings.findViewById(R.id.keep_screen_on)).isChecked());
        settings.findViewById(R.id.auto_boot).performClick();
        settings.findViewById(R.id.keep_screen_on).performClick();
        settings.findViewById(R.id.showVoltageCheckBox).performClick();
        settings.findViewById(R.id.alarmVolumeCheckBox).performClick();
        assertTrue(PreferenceUtil.getBoolean(app, "auto_boot", false));
        assertFalse(PreferenceUtil.getBoolean(app, "keep_screen_on", true));
        assertTrue(PreferenceUtil.getBoolean(app, "show_voltage", false));
        assertFalse(PreferenceUtil.getBoolean(app, "alarm_vol_on", true));
        // The alarm volume click also updates the static Settings field and sends the alarm_sound
        // broadcast at once.
        assertFalse(Settings.alarmVolumeOn);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pelvivel.tpms.alarm_sound".equals(i.getAction())));
    }

    @Test
    public void theUnitsSaveTheirIndexAndRedrawTheLimits() {
        SettingsActivity settings = openFromMenu(SettingsActivity.class, R.id.menu_settings).get();
        // The default upper pressure of 300 is drawn as 3.00Bar.
        assertEquals("3.00Bar", text(settings, R.id.pressure_upper_progress));
        assertEquals("Bar", ((RadioButton) settings.findViewById(R.id.pressure_kpa)).getText().toString());
        ((RadioButton) settings.findViewById(R.id.pressure_psi)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.temperature_fahrenheit)).setChecked(true);
        // Checking a radio button saves the unit's index at once, with no save button.
        assertEquals(1, PreferenceUtil.getInt(app, "pressure_unit", -1));
        assertEquals(1, PreferenceUtil.getInt(app, "temperature_unit", -1));
        assertEquals(1, Settings.pressureUnit);
        // With pressure index 1 the same limits are drawn as 300Kpa and 180Kpa.
        assertEquals("300Kpa", text(settings, R.id.pressure_upper_progress));
        assertEquals("180Kpa", text(settings, R.id.pressure_lower_progress));
        // 75 °C redrawn in Fahrenheit: 75 × 9 / 5 + 32 = 167.
        assertEquals("167°F", text(settings, R.id.temp_upper_progress));
    }

    @Test
    public void theBarsSaveUserDragsWithinEachOther() {
        SettingsActivity settings = openFromMenu(SettingsActivity.class, R.id.menu_settings).get();
        drag(settings.pressureUpperSeekBar, 250);
        // Upper pressure is stored as progress plus 100: progress 250 saves 350, shown as 3.50Bar.
        assertEquals(350, PreferenceUtil.getInt(app, "pressure_upper_value", 0));
        assertEquals("3.50Bar", text(settings, R.id.pressure_upper_progress));
        drag(settings.pressureUpperSeekBar, 50);
        // A drag of the upper bar down to 50 leaves it at 80 and keeps 350 saved, so that drag is
        // not stored.
        assertEquals(80, settings.pressureUpperSeekBar.getProgress());
        assertEquals(350, PreferenceUtil.getInt(app, "pressure_upper_value", 0));
        drag(settings.pressureLowerSeekBar, 60);
        // Lower pressure uses the same offset: progress 60 saves 160.
        assertEquals(160, PreferenceUtil.getInt(app, "pressure_lower_value", 0));
        drag(settings.pressureLowerSeekBar, 90);
        // A drag of the lower bar up to 90 also stops at 80, and 160 stays saved.
        assertEquals(80, settings.pressureLowerSeekBar.getProgress());
        assertEquals(160, PreferenceUtil.getInt(app, "pressure_lower_value", 0));

        drag(settings.temperatureUpperSeekBar, 100);
        // Upper temperature is stored as progress minus 40: progress 100 saves 60 °C.
        assertEquals(60, PreferenceUtil.getInt(app, "temperature_upper_value", 0));
        assertEquals("60°C", text(settings, R.id.temp_upper_progress));
        drag((SeekBar) settings.findViewById(R.id.read_interval), 20);
        // The read interval has no offset: progress 20 saves 20, shows 20ms and updates
        // Settings.readInterval.
        assertEquals(20, PreferenceUtil.getInt(app, "read_interval", 0));
        assertEquals("20ms", text(settings, R.id.read_interval_summary));
        assertEquals(20, Settings.readInterval);
    }

    @Test
    public void resetAsksThenPutsTheLimitsBack() {
        // Non-default limits are stored before the screen opens, so it starts away from the
        // defaults.
        PreferenceUtil.putInt(app, "pressure_upper_value", 400);
        PreferenceUtil.putInt(app, "temperature_upper_value", 90);
        SettingsActivity settings = openFromMenu(SettingsActivity.class, R.id.menu_settings).get();
        settings.findViewById(R.id.reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_info_title), text(dialog, R.id.txt_dialog_title));
        assertEquals(app.getString(R.string.settings_reset_confirm), text(dialog, R.id.txt_dialog_msg));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_dialog_msg).getVisibility());
        assertEquals(app.getString(R.string.dialog_btn_cancel), text(dialog, R.id.btn_dialog_right));
        // The right button cancels: the dialog closes and the stored limit stays 400.
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(400, PreferenceUtil.getInt(app, "pressure_upper_value", 0));

        settings.findViewById(R.id.reset).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_dialog_left).getVisibility());
        assertEquals(app.getString(R.string.dialog_btn_ok), text(dialog, R.id.btn_dialog_left));
        // The left button confirms: 300 and 75 are stored, and the bars move to 200, 80 and 115,
        // which matches the offsets above.
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(300, PreferenceUtil.getInt(app, "pressure_upper_value", 0));
        assertEquals(75, PreferenceUtil.getInt(app, "temperature_upper_value", 0));
        assertEquals(200, settings.pressureUpperSeekBar.getProgress());
        assertEquals(80, settings.pressureLowerSeekBar.getProgress());
        assertEquals(115, settings.temperatureUpperSeekBar.getProgress());
        assertEquals("3.00Bar", text(settings, R.id.pressure_upper_progress));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theWebPageLoadsWithProgressAndGoesBackThroughItsHistory() {
        WebActivity web = openFromMenu(WebActivity.class, R.id.menu_web).get();
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.web_view));
        // The screen loads its page as soon as it is set up.
        assertEquals("http://localhost/", shadow.getLastLoadedUrl());
        // The test pushes each loaded page onto the shadow's history itself, so Back has pages to
        // step through.
        shadow.pushEntryToHistory("http://localhost/");
        // While the page loads, the bar is shown with its progress; at 100 it is hidden.
        shadow.getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertEquals(40, web.progressBar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // An http link is loaded through this view and true is returned; the test expects false
        // for a mailto link.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://localhost/page"));
        assertEquals("http://localhost/page", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://localhost/page");
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web.webView, "mailto:someone@localhost"));

        // With a page to return to, Back goes back in the view and the screen stays open.
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        // With no earlier page left, the second Back finishes the screen, which the test sees once
        // the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }
}
