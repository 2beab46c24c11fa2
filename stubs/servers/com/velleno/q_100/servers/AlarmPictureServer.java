/*
 * Stand-in for the alarm-picture server (test side): a camera uploads the picture of an alarm here
 * and names it in the push message (SPS DLInfo "HTTP<host:port>" and FileName); the app fetches
 * http://<host:port>/<FileName>. It listens where the hosts file puts alarmpic.example, on a free
 * port chosen at start.
 */
package com.velleno.q_100.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AlarmPictureServer {

    public static final String HOST = "alarmpic.example";

    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final HttpServer server;

    private AlarmPictureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 8);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AlarmPictureServer start() throws IOException {
        return new AlarmPictureServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SPS "DLInfo" a camera names for this server. */
    public String dlInfo() {
        return "HTTP" + HOST + ":" + server.getAddress().getPort();
    }

    /** A camera's upload: stores the picture under fileName. */
    public void put(String fileName, byte[] jpeg) {
        pictures.put(fileName, jpeg);
    }

    /** A camera's snapshot: a w x h JPEG of one colour (rgb). */
    public static byte[] snapshot(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] b = pictures.get(ex.getRequestURI().getPath().substring(1));
        if (b == null || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
