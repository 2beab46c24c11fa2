/*
 * Stand-in for the app update server (test side), answering POST /p6s/api/mgr/app/getNew
 * (form platform, appName, appVersion) on 127.0.0.1:8080 and :8090, where every update host name
 * of the code resolves through stubs/hosts. It keeps the releases published to it, per platform
 * and app name: a newer release than appVersion answers {code:"0", data:{cn, en, download1,
 * appVersion}}, none answers code "0" with empty data, an unknown app code "1".
 */
package com.velleno.q_100.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {

    public static final int[] PORTS = {8080, 8090};

    private final Map<String, JSONObject> releases = new HashMap<>();

    /** Starts a fresh stand-in (no releases) on both ports. */
    public static UpdateServer start() throws IOException {
        UpdateServer s = new UpdateServer();
        for (int port : PORTS) {
            LocalHttp.serve(port, "/p6s/api/mgr/app/", s::handle);
        }
        return s;
    }

    /** Publishes a release of appName for android. */
    public synchronized void publish(String appName, String version, String cn, String en, String download) {
        try {
            releases.put("android/" + appName, new JSONObject().put("appVersion", version)
                    .put("cn", cn).put("en", en).put("download1", download));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalHttp.params(ex);
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/getNew")) {
            LocalHttp.reply(ex, 404, "{}");
            return;
        }
        JSONObject release = releases.get(p.get("platform") + "/" + p.get("appName"));
        try {
            JSONObject answer = new JSONObject().put("code", release == null ? "1" : "0");
            if (release != null && newer(release.getString("appVersion"), p.get("appVersion"))) {
                answer.put("data", release);
            } else {
                answer.put("data", "");
            }
            LocalHttp.reply(ex, 200, answer.toString());
        } catch (org.json.JSONException e) {
            LocalHttp.reply(ex, 500, "{}");
        }
    }

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    static boolean newer(String release, String installed) {
        String[] a = release.split("\\."), b = (installed == null ? "" : installed).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
