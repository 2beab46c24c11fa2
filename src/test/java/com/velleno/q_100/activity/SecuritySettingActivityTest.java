/*
 * Checks that the switch on the security settings page changes which screen the splash starts
 * next. startPath grants location, audio and storage permissions, builds the splash, advances the
 * main looper by one second and returns the short class name of the activity the splash started.
 * The test sets autoLogin first, then flips the switch both ways and runs a fresh start after
 * each.
 */
package com.velleno.q_100.activity;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.velleno.q_100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The job "unlock at start": the security setting decides the splash's next screen. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingActivityTest {

    private String startPath() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Runs tasks the splash posted with delays of up to one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void securitySwitchChangesTheStartPath() {
        // Set before both runs, so the two start paths differ only in the switch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoLogin", true).commit();
        Switch security = (Switch) Robolectric.setupActivity(SecuritySettingActivity.class).findViewById(R.id.sw_security);

        // Each change is followed by a new splash; the splash reads the setting afresh, so the
        // switch must store it rather than keep it only in the view.
        security.setChecked(true);
        assertEquals(".activity.CipherTrunkActivity", startPath());
        security.setChecked(false);
        assertEquals(".activity.LoginActivity", startPath());
    }
}
