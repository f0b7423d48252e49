/*
 * Checks start-up. The welcome screen hands over to MainActivity, which shows the monitor page,
 * starts MyBTService with extra_flag 1 and takes its title from the service's state broadcast. A
 * second test checks that the boot broadcast opens the app only when auto_boot is saved as true.
 */
package com.pelvivel.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.component.MyBTService;
import com.pelvivel.tpms.fragment.MonitorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void welcomeOpensMainWithMonitorAndServiceAndTitleFollowsState() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // Two seconds of looper time covers the welcome screen's 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Built from the intent the welcome screen started, as the system would do.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MonitorFragment);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MyBTService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("extra_flag", -1));

        // State 2 from the service both sets the title and updates getConnectionState.
        main.sendBroadcast(new Intent("com.pelvivel.tpms.state_change").putExtra("extra_data", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TPMS(Connected)", main.getSupportActionBar().getTitle().toString());
        assertEquals(2, main.getConnectionState());
    }

    @Test
    public void theBootBroadcastStartsTheAppOnlyWhenStartAtBootIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // With auto_boot unset, the boot broadcast starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceUtil.putBoolean(app, "auto_boot", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a broadcast receiver, not from an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
