/*
 * Checks the parts that keep push delivery going: Deamon_Service, the timer receiver
 * Alarm_Receiver, CancelService, the boot broadcast and MyApplication.onTerminate. Robolectric
 * records each service start instead of running it, so started() drains that queue into strings
 * and the tests compare the order. The daemon tests compare a run where the account has a
 * subscription file with one where it has none. The boot test moves from no stored token, to a
 * stored token, to a daemon process already listed as running.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.util.FileOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs "the daemon restarts the push service after it stops", the wake-up timer and "boot starts them". */
@RunWith(RobolectricTestRunner.class)
public class PushKeepAliveTest {

    /**
     * Action the push service is started with; started() records it with "@" and the package
     * appended.
     */
    static final String DPS_START = "com.torbemex.ppcs_api.DPS_Service.START_SERVICE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The account whose subscription file the first daemon test writes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", "ann").commit();
    }

    /** Actions (or class names) of the services started so far, in order. */
    static List<String> started(Application app) {
        List<String> list = new ArrayList<>();
        // Each call removes the intent it returns, so a later started() sees only starts made
        // since the earlier one; null ends the loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents with an action are recorded as action@package and explicit ones by class
            // name, which is how CancelService appears below.
            list.add(i.getAction() != null ? i.getAction() + "@" + i.getPackage() : i.getComponent().getClassName());
        }
        return list;
    }

    @Test
    public void daemonStartsThePushServiceWhileASubscriptionIsKept() throws Exception {
        // One subscription line in device&1&token form for the account set in setUp.
        FileOperation.writeToFile(app, FileOperation.SubFile + "ann.txt", "NGLIPC-100001-ABCDE&1&tok");
        ServiceController<Deamon_Service> daemon = Robolectric.buildService(Deamon_Service.class).create().startCommand(0, 1);
        List<String> seen = new ArrayList<>();
        // Polls up to 40 times at 100 ms, about 4 s, collecting every start until the push service
        // start shows up, since it arrives after create has returned.
        for (int i = 0; i < 40 && !seen.contains(DPS_START + "@" + app.getPackageName()); i++) {
            Thread.sleep(100);
            seen.addAll(started(app));
        }
        // CancelService is expected as the first service started.
        assertEquals(CancelService.class.getName(), seen.get(0));
        assertTrue(seen.toString(), seen.contains(DPS_START + "@" + app.getPackageName()));

        daemon.destroy();   // restarts itself while the subscription is kept
        // After destroy, the only start is the daemon's own START_SERVICE action.
        assertEquals("[com.torbemex.ppcs_api.Deamon_Service.START_SERVICE@" + app.getPackageName() + "]",
                started(app).toString());
    }

    @Test
    public void withoutSubscriptionNothingIsRestarted() throws Exception {
        // Created without startCommand and without a subscription file.
        ServiceController<Deamon_Service> daemon = Robolectric.buildService(Deamon_Service.class).create();
        Thread.sleep(1500);
        daemon.destroy();
        // CancelService is still started by create, and nothing is started after destroy.
        assertEquals("[" + CancelService.class.getName() + "]", started(app).toString());
    }

    @Test
    public void timerRestartsThePushServiceAndCancelServiceLeavesTheForeground() {
        // The receiver gets the extra msg "timer" and starts the push service straight away.
        new Alarm_Receiver().onReceive(app, new Intent(app, Alarm_Receiver.class).putExtra("msg", "timer"));
        assertEquals("[" + DPS_START + "@" + app.getPackageName() + "]", started(app).toString());

        ServiceController<CancelService> cancel = Robolectric.buildService(CancelService.class).create().startCommand(0, 1);
        // CancelService stops itself and leaves the foreground within its first start command.
        assertTrue(shadowOf(cancel.get()).isStoppedBySelf());
        assertTrue(shadowOf(cancel.get()).isForegroundStopped());
    }

    @Test
    public void bootStartsThePushServiceAndTheDaemonOnceATokenIsKept() {
        // No DPS_TOKEN is stored yet, so boot starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", started(app).toString());

        // With a token stored, boot starts the push service first and the daemon second.
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", "tok").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + DPS_START + "@" + app.getPackageName()
                + ", com.torbemex.ppcs_api.Deamon_Service.START_SERVICE@" + app.getPackageName() + "]", started(app).toString());

        // the daemon's own process (android:process=":Deamon_Service") already runs: only the push service
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list names the main process and the ":Deamon_Service" one, so the boot
        // receiver finds the daemon already running.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":Deamon_Service", 2, null)));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + DPS_START + "@" + app.getPackageName() + "]", started(app).toString());
    }

    @Test
    public void onTerminateReleasesTheDevicesInTheAppsOwnProcess() {
        // Set up by MyApplication's onCreate when Robolectric created the application.
        assertTrue(DevicesManage.getInstance().isInitialized());
        MyApplication.app.onTerminate();
        assertFalse(DevicesManage.getInstance().isInitialized());
    }
}
