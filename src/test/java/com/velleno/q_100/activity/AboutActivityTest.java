/*
 * Robolectric tests of the about page's version check against a local UpdateServer. setUp starts
 * the server and seeds the default preferences as if an earlier check had found version 1.1. Each
 * test publishes a release and taps the version row, then lets awaitAnswer pump the main looper.
 * Last, it checks the dialog or the preferences that the answer left behind.
 */
package com.velleno.q_100.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.servers.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The job "check for a new app version" from the about page, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class AboutActivityTest {

    private UpdateServer server;
    /**
     * The app's default shared preferences; the tests read the isNewVersion and versionName keys
     * back from here after the check.
     */
    private SharedPreferences session;

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start();
        session = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the main screen's check at start found a new version
        session.edit().putBoolean("isNewVersion", true).putString("versionName", "1.1").commit();
    }

    /** Runs the main looper until the update check's answer has been handled. */
    private void awaitAnswer(boolean expectDialog) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. With expectDialog it waits for a
        // showing dialog, otherwise for isNewVersion to turn false. A timeout is not reported
        // here; it shows up in the caller's assertions.
        for (int i = 0; i < 100 && (expectDialog ? ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing() : session.getBoolean("isNewVersion", false)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerReleaseOfThisAppShowsItsNotes() throws Exception {
        server.publish("q_100", "1.1", "新版本", "Faster live view", "http://update.example/q_100.apk");
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // Before any click the page already shows the versionName seeded in setUp.
        assertEquals("1.1", ((TextView) activity.findViewById(R.id.tv_vesion)).getText().toString());

        MainActivityTest.click(activity.findViewById(R.id.rl_version_update));
        awaitAnswer(true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_version_feature));
        assertEquals("Faster live view", ((TextView) dialog.findViewById(R.id.tv_version_feature)).getText().toString());
        assertEquals("1.1", session.getString("versionName", ""));
    }

    @Test
    public void noNewerReleaseClearsTheNewVersionMark() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // the release is the version the page shows
        String shown = ((TextView) activity.findViewById(R.id.tv_version)).getText().toString();
        // The text after the last 'V' is published, so the server holds nothing newer: for a label
        // like V1.0 that is 1.0, and with no 'V' lastIndexOf gives -1, so the whole text is used.
        server.publish("q_100", shown.substring(shown.lastIndexOf('V') + 1), "", "", "");

        MainActivityTest.click(activity.findViewById(R.id.rl_version_update));
        awaitAnswer(false);

        // The defaults true and null make a missing key fail, so these prove the check wrote false
        // and an empty versionName.
        assertFalse(session.getBoolean("isNewVersion", true));
        assertEquals("", session.getString("versionName", null));
    }
}
