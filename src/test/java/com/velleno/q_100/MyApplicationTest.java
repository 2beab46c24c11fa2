/*
 * Checks what MyApplication.onCreate sets up in its main process, and that a process under the
 * daemon's name skips that setup. Robolectric has already run onCreate once for the application
 * named in the manifest. The later tests change the memory class or the process list through the
 * ActivityManager shadow and call onCreate again, so the results follow from those settings.
 */
package com.velleno.q_100;

import android.app.ActivityManager;
import android.content.Context;

import com.echosoft.erp.constants.ErpConstants;
import com.echosoft.gcd10000.core.global.ConstantsCore;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job "the app initialises": MyApplication as the manifest names it, in its main process. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private MyApplication app;
    private ActivityManager am;

    @Before
    public void setUp() {
        // The cast holds because Robolectric builds the application class that the manifest names.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Test
    public void mainProcessCopiesMetaDataAndSetsUpDevicesAndImages() {
        assertSame(app, MyApplication.app);
        // The three account constants are copied from the manifest meta-data of this build.
        assertEquals("YOUR_ECHOSOFT_APPKEY", ErpConstants.ECHOSOFT_APPKEY);
        assertEquals("YOUR_ECHOSOFT_USERNAME", ErpConstants.ECHOSOFT_USERNAME);
        assertEquals("YOUR_ECHOSOFT_PASSWORD", ErpConstants.ECHOSOFT_PASSWORD);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(DevicesManage.getInstance().isInitialized());
        assertTrue(MyApplication.api != null);
    }

    @Test
    public void videoBuffersFollowTheMemoryClass() {
        // At memory class 256 the video buffer comes out ten times its value at 128: 6553600
        // against 655360.
        shadowOf(am).setMemoryClass(256);
        // onCreate is called again so that it reads the new memory class.
        app.onCreate();
        assertEquals(6553600, ConstantsCore.lMaxVideoBuff);
        assertEquals(1048576, ConstantsCore.lMaxMemory);

        shadowOf(am).setMemoryClass(128);
        app.onCreate();
        assertEquals(655360, ConstantsCore.lMaxVideoBuff);
        assertEquals(102400, ConstantsCore.lMaxMemory);
    }

    @Test
    public void otherProcessSkipsTheSetup() {
        // A process entry with the daemon's name and this process's own pid, so the app finds
        // itself in ":Deamon_Service".
        ActivityManager.RunningAppProcessInfo daemon = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":Deamon_Service", android.os.Process.myPid(), null);
        shadowOf(am).setProcesses(Collections.singletonList(daemon));
        // Both are reset first, so the assertions after onCreate show it did not set them again.
        DevicesManage.getInstance().deinitAll();
        ErpConstants.ECHOSOFT_APPKEY = null;

        app.onCreate();

        assertNull(ErpConstants.ECHOSOFT_APPKEY);
        assertFalse(DevicesManage.getInstance().isInitialized());
    }
}
