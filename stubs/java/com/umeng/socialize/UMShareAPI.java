/*
 * Stand-in for umeng's share SDK entry point. A plain stand-in: each platform the app configured
 * (PlatformConfig) has one user signed in on this machine; the sign-in completes with that user,
 * a uid made from the platform and the app's id for it, and the name "<platform> stand-in user".
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public static final int ACTION_GET_PROFILE = 2;

    /** Third-party sign-in: completes on the main thread with the platform's user ("uid", "name"). */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", platform.name().toLowerCase(Locale.ROOT) + "-"
                + Integer.toHexString(PlatformConfig.configs.get(platform.name())[0].hashCode()));
        data.put("name", platform + " stand-in user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }
}
