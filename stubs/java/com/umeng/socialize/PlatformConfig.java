/*
 * Stand-in for umeng's share SDK (no registry serves it): keeps the platform keys the app sets.
 * No share or sign-in service is reached.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    public static final Map<String, String[]> configs = new HashMap<>();

    public static void setQQZone(String id, String key) {
        configs.put("QQ", new String[]{id, key});
    }

    public static void setWeixin(String id, String secret) {
        configs.put("WEIXIN", new String[]{id, secret});
    }

    public static void setTwitter(String key, String secret) {
        configs.put("TWITTER", new String[]{key, secret});
    }
}
