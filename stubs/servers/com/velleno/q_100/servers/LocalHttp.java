/*
 * Stand-in plumbing (test side): one HTTP server per local port, shared by the server
 * stand-ins. The app's URLs name ports (:8080, :8090) that several servers use under different
 * paths (/p6s/api/mgr/terminal/... account, /p6s/api/mgr/app/... update), so each stand-in adds
 * its paths to the server of that port. The servers are kept in the system properties, so test
 * classes of different Robolectric sandboxes share them; a stand-in started again replaces its
 * paths with the new instance's handlers. They listen on the address that stubs/hosts gives
 * stand-ins.example, so a local copy of the hosts file can move all of them to another loopback
 * address.
 */
package com.velleno.q_100.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalHttp {

    private LocalHttp() {
    }

    /** Serves path (and everything below it) on 127.0.0.1:port with handler. */
    public static void serve(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server;
        synchronized (System.class) {
            String key = "stand-in.http." + port;
            server = (HttpServer) System.getProperties().get(key);
            if (server == null) {
                server = bind(port);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-http-" + port);
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                System.getProperties().put(key, server);
            }
        }
        synchronized (server) {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException notThere) {
                // first time
            }
            server.createContext(path, handler);
        }
    }

    /**
     * Binds on the address stubs/hosts gives the name stand-ins.example (127.0.0.1, as for all
     * the app's host names). A port still held by another run on this machine is waited for.
     */
    private static HttpServer bind(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("stand-ins.example"), port);
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(address, 16);
            } catch (java.net.BindException busy) {
                if (i == 240) {
                    throw busy;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    /** Query parameters of the request plus, for a body, its form or JSON fields (flat). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        addForm(p, ex.getRequestURI().getRawQuery());
        String body = readBody(ex.getRequestBody()).trim();
        if (body.startsWith("{")) {
            try {
                org.json.JSONObject o = new org.json.JSONObject(body);
                java.util.Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    p.put(k, o.isNull(k) ? null : String.valueOf(o.get(k)));
                }
            } catch (org.json.JSONException e) {
                // not JSON: no fields
            }
        } else {
            addForm(p, body);
        }
        return p;
    }

    public static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void addForm(Map<String, String> p, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
