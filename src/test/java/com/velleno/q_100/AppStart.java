/*
 * Runs one pass through the app's screens and writes a PNG for each; its only assertion is that
 * MyApplication set its static app, and everything else is reported on the console. Each loop turn
 * builds the Activity the previous one started. It answers any permission request as granted and
 * lets the main looper run five seconds before drawing. The next screen is whatever the current
 * one started in that time.
 */
package com.velleno.q_100;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velleno.q_100.servers.AccountServer;
import com.velleno.q_100.servers.AlarmPictureServer;
import com.velleno.q_100.servers.PushServer;
import com.velleno.q_100.servers.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the phone does it: the server stand-ins of stubs/servers start on this machine,
 * Robolectric creates the Application that the manifest names, then this opens the launcher
 * Activity, grants the permissions it asks for, follows each Activity that the app starts in turn
 * and saves each screen as target/screens/NN-Name.png.
 * Run alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Caps the walk at eight screens, so screens that keep starting each other still end the run.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        AccountServer.start();
        UpdateServer.start();
        PushServer.start();
        AlarmPictureServer.start();
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(MyApplication.app);
        System.out.println("start: " + app.getClass().getName() + " created");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            // Returns without failing when the manifest has no launcher entry.
            System.out.println("start: stopped after the Application, no launcher Activity in the build yet");
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume, so the window exists before anything is drawn.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                // Also grants in the shadow, so later permission checks agree with the result
                // delivered below.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every requested permission reports as granted.
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Moves the main looper's clock 5 s forward, running delayed posts such as one that
            // opens the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            // %02d pads the number, so screen 3 is saved with the prefix 03-.
            save(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName())));
            System.out.println("start: screen " + n + " " + cls.getName());
            // Only the next queued start is followed; any later starts from the same screen stay
            // in the queue.
            intent = shadow.getNextStartedActivity();
            // the system's permission dialog is no screen of the app
            while (intent != null && intent.getComponent() == null) {
                intent = shadow.getNextStartedActivity();
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap throws on a zero width or height, so a view that was never laid out is
        // skipped and no file is written.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
