package com.velleno.q_100.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.velleno.q_100.MyApplication;

import java.util.Arrays;
import java.util.List;

/**
 * System pages where the user lets push run in the background. The push guide shows the available
 * ones from the last to the first: the phone makers' start-up managers, the app's own settings,
 * then battery optimisation. setPermission opens one for result 4369.
 */
public class IntentUtils {

    public static final int REQUEST_SET_PERMISSION = 4369;

    public static List<IntentUtils> IntentLists = Arrays.asList(
            new IntentUtils(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, null, false),
            new IntentUtils(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null, true),
            new IntentUtils(null, new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), false),
            new IntentUtils(null, new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"), false));

    private String action;
    private ComponentName component;
    private boolean withPackage;

    private IntentUtils(String action, ComponentName component, boolean withPackage) {
        this.action = action;
        this.component = component;
        this.withPackage = withPackage;
    }

    private Intent getIntent() {
        Intent intent = action != null ? new Intent(action) : new Intent();
        if (component != null) {
            intent.setComponent(component);
        }
        if (withPackage) {
            intent.setData(Uri.fromParts("package", MyApplication.app.getPackageName(), null));
        }
        return intent;
    }

    /** True when some activity on this phone answers the page's intent. */
    public boolean isIntentAvailable() {
        return !MyApplication.app.getPackageManager()
                .queryIntentActivities(getIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public void setPermission(Activity activity) {
        activity.startActivityForResult(getIntent(), REQUEST_SET_PERMISSION);
    }
}
