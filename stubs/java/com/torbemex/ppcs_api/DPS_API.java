/*
 * Stand-in for the DPS push client library (com.torbemex.ppcs_api.DPS_API, a native library that
 * can't be had): only the members the app calls. It reaches the push server over HTTP. The server
 * is named by the system property "dps.server" (host or host:port); that setting replaces the
 * address the app passes to DPS_Initialize, and without it nothing is contacted.
 *
 * Return codes: >= 0 a message of that many bytes; -1 not initialized (or de-initialized while
 * waiting); -3 timeout with no message; -7 connection to the server lost while waiting; -8 server
 * unreachable; -12 token unknown to the server.
 */
package com.torbemex.ppcs_api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class DPS_API {

    public static final String SERVER_PROPERTY = "dps.server";
    /** one long poll lasts at most this long; each answer counts as a sign of life */
    private static final int POLL_MS = 2000;

    private static String base;
    private static int generation;
    private static long lastAlive;
    private static HttpURLConnection current;

    public static synchronized int DPS_Initialize(String serverIp, int port, String license, int flag) {
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (server.length() == 0) {
            base = null;
            return -1;
        }
        base = "http://" + (server.contains(":") ? server : server + ":" + port) + "/dps/";
        generation++;
        lastAlive = System.currentTimeMillis();
        return 0;
    }

    public static int DPS_DeInitialize() {
        HttpURLConnection c;
        synchronized (DPS_API.class) {
            base = null;
            generation++;
            c = current;
        }
        if (c != null) {
            c.disconnect();
        }
        return 0;
    }

    public static int DPS_GetLastAliveTime(int[] secondsSinceAlive) {
        synchronized (DPS_API.class) {
            if (base == null) {
                return -1;
            }
            secondsSinceAlive[0] = (int) ((System.currentTimeMillis() - lastAlive) / 1000);
        }
        return 0;
    }

    public static int DPS_RecvNotify(String token, byte[] buf, int[] inOutLen, int timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            String url;
            int gen;
            synchronized (DPS_API.class) {
                if (base == null || Thread.currentThread().isInterrupted()) {
                    return -1;
                }
                url = base;
                gen = generation;
            }
            long wait = Math.min(POLL_MS, deadline - System.currentTimeMillis());
            if (wait <= 0) {
                return -3;
            }
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url + "recv?token=" + URLEncoder.encode(token, "UTF-8")
                        + "&wait=" + wait).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout((int) wait + 5000);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(0);   // streamed: a lost connection is reported, not retried
                synchronized (DPS_API.class) {
                    current = c;
                }
                try {
                    c.connect();
                } catch (ConnectException | UnknownHostException e) {
                    return -8;
                }
                int status = c.getResponseCode();
                synchronized (DPS_API.class) {
                    if (gen != generation) {
                        return -1;
                    }
                    lastAlive = System.currentTimeMillis();
                }
                if (status == 404) {
                    return -12;
                }
                if (status == 200) {
                    byte[] msg = read(c.getInputStream());
                    int n = Math.min(msg.length, Math.min(inOutLen[0], buf.length));
                    System.arraycopy(msg, 0, buf, 0, n);
                    inOutLen[0] = n;
                    return n;
                }
                // 204: nothing yet, poll again
            } catch (IOException e) {
                synchronized (DPS_API.class) {
                    return gen != generation ? -1 : -7;
                }
            } finally {
                synchronized (DPS_API.class) {
                    current = null;
                }
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
