/*
 * Fetches the DPS token from the push server and provides the POST helper that PushManagerV2's
 * subscribe calls also use. getDPSToken URL-encodes the gateway name gAG_Name into a form, posts
 * it to the token operation and parses the JSON answer. A ret of 0 yields the token; any other
 * answer or any exception yields an empty string. A lazily created singleton holds the gateway
 * name and sub_token.
 */
package com.velleno.q_100.util.push;

import com.velleno.q_100.util.LogManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 推送服务器：获取DPS token
 * The push server hands out the token a DPS client registers with; the subscription calls of
 * PushManagerV2 go to the same server.
 */
public class PushManagerV3 {

    /**
     * Each operation name is appended to this base, so post("token", ...) goes to SERVER +
     * "token".
     */
    static final String SERVER = "http://push.example:32750/dps/";

    private static PushManagerV3 instance;

    public String sub_token = "";
    public String gAG_Name = "DPS";

    public static synchronized PushManagerV3 getInstance() {
        if (instance == null) {
            instance = new PushManagerV3();
        }
        return instance;
    }

    /**
     * Blocking; "" on failure.
     */
    public String getDPSToken() {
        try {
            JSONObject json = new JSONObject(post("token", "ag=" + URLEncoder.encode(gAG_Name, "UTF-8")));
            // A missing ret reads as -1, so an answer without it counts as a failure.
            if (json.optInt("ret", -1) == 0) {
                return json.optString("token");
            }
        } catch (Exception e) {
            LogManager.e("PushManagerV3", "getDPSToken: " + e);
        }
        return "";
    }

    /**
     * POSTs the form to the push server's op; returns the answer text.
     */
    static String post(String op, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + op).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(form.getBytes("UTF-8"));
        os.close();
        try {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            // Reads until read returns -1 at end of stream, then decodes the collected bytes as
            // UTF-8 in one piece so multi-byte characters split across chunks stay whole.
            for (int n; (n = is.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
