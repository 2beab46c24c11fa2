/*
 * Stand-in camera for the camera SDK stand-in (com.echosoft, not served by any registry): one
 * camera or recorder kept in memory per device id, seeded from stubs/cameras.xml (system property
 * "echosoft.cameras" names another file). It answers cmd902 requests from its settings XML
 * (GET) and merges PUT bodies into them, runs the cloud upgrade on its own clock, keeps PTZ,
 * talk, image quality and recordings, and draws its frames (one solid colour a channel) and
 * plays its sound (a test tone).
 */
package com.echosoft.gcd10000.core.global;

import com.echosoft.core.AdpcmCodec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class StandInCamera {

    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 180;
    /** Y, U, V of each channel's colour: red, green, blue, yellow, magenta, cyan, grey, orange. */
    private static final int[][] COLOURS = {{82, 90, 240}, {145, 54, 34}, {41, 240, 110},
            {210, 16, 146}, {107, 202, 222}, {170, 166, 16}, {128, 128, 128}, {151, 44, 201}};

    private static Map<String, StandInCamera> cameras;
    private static Map<String, Element> defaults;

    public final String id;
    public String password;
    public final String model;
    public final int channels;
    /** False for a camera seeded with online="false": it never answers. */
    private final boolean powered;

    private final Map<String, Element> own = new HashMap<>();
    private final Map<String, Element> settings = new HashMap<>();
    /** Days with recordings ("yyyyMMdd") and their spans ("HH:mm:ss-HH:mm:ss"). */
    private final Map<String, List<String>> recordings = new LinkedHashMap<>();

    // cloud upgrade state
    private String dlPassport, dlFirmware, dlVersion;
    private long dlStart, dlSize;
    private long upgradeEnd;
    private String resultPassport, resultFirmware, resultStatus;

    // live state
    public final int[] pan, tilt, zoom, quality;
    public boolean talking, audioOn;
    /** Talk bytes received per talk channel (0 the device, 1.. a recorder's channels). */
    public final long[] talkBytes;
    private boolean forceIFrame;
    private long toneSamples;

    private StandInCamera(Element e) {
        id = e.getAttribute("id");
        password = e.getAttribute("password");
        model = e.getAttribute("model");
        channels = Integer.parseInt(e.getAttribute("channels"));
        powered = !"false".equals(e.getAttribute("online"));
        for (Element s : children(e, "Setting")) {
            own.put(s.getAttribute("path"), firstChild(s));
        }
        for (Element r : children(e, "Recordings")) {
            for (String day : r.getTextContent().trim().split(";")) {
                String[] parts = day.trim().split("\\s+");
                List<String> spans = new ArrayList<>();
                for (int i = 1; i < parts.length; i++) spans.add(parts[i]);
                recordings.put(dayKey(parts[0]), spans);
            }
        }
        pan = new int[channels];
        tilt = new int[channels];
        zoom = new int[channels];
        quality = new int[channels];
        talkBytes = new long[channels + 1];
        for (int i = 0; i < channels; i++) quality[i] = 2;
    }

    // ------------------------------------------------------------------------- registry

    public static synchronized StandInCamera get(String did) {
        load();
        return did == null ? null : cameras.get(did);
    }

    public static synchronized List<StandInCamera> all() {
        load();
        return new ArrayList<>(cameras.values());
    }

    private static void load() {
        if (cameras != null) return;
        cameras = new LinkedHashMap<>();
        defaults = new HashMap<>();
        try {
            File file = new File(System.getProperty("echosoft.cameras", "stubs/cameras.xml"));
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement();
            for (Element c : children(root, "Camera")) {
                StandInCamera camera = new StandInCamera(c);
                cameras.put(camera.id, camera);
            }
            for (Element list : children(root, "Settings")) {
                for (Element s : children(list, "Setting")) {
                    defaults.put(s.getAttribute("path"), firstChild(s));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in cameras: " + e, e);
        }
    }

    // ------------------------------------------------------------------------- state

    /** Online unless switched off in the data or rebooting into new firmware. */
    public synchronized boolean isOnline() {
        tick();
        return powered && upgradeEnd == 0;
    }

    private void tick() {
        if (upgradeEnd != 0 && System.currentTimeMillis() >= upgradeEnd) {
            upgradeEnd = 0;
            resultStatus = text(setting("/StandIn/CloudUpgrade"), "UpgradeResult");
            if ("0".equals(resultStatus)) {
                setText(setting("/StandIn/CloudUpgrade"), "Version", dlVersion);
                setText(setting("/System/DeviceInfo"), "FirmwareVersion", dlVersion);
            }
            dlPassport = null;
        }
    }

    /** The camera's copy of the settings at path (first use copies the seeded one), or null. */
    private Element setting(String path) {
        Element e = settings.get(path);
        if (e != null) return e;
        String generic = path.replaceAll("/[0-9]+(?=/|$)", "/{ch}");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/([0-9]+)(?=/|$)").matcher(path);
        int ch = m.find() ? Integer.parseInt(m.group(1)) : 1;
        if (ch < 1 || ch > channels) return null;
        String[] keys = {path, generic, generic.endsWith("/{ch}") ? generic.substring(0, generic.length() - 5) : null};
        Element seed = null;
        for (String k : keys) if (seed == null && k != null && own.containsKey(k)) seed = own.get(k);
        for (String k : keys) if (seed == null && k != null && defaults.containsKey(k)) seed = defaults.get(k);
        if (seed == null) return null;
        e = (Element) seed.cloneNode(true);
        if (children(e, "ChannelID").size() > 0) setText(e, "ChannelID", Integer.toString(ch));
        settings.put(path, e);
        return e;
    }

    // ------------------------------------------------------------------------- cmd902

    /**
     * Answers one request ("GET /path[?query][ HTTP/1.1]" or "PUT /path\r\n\r\n&lt;body&gt;") with
     * the raw HTTP reply, or null when the camera does not answer (offline).
     */
    public synchronized String request(String request, byte[] payload) {
        if (!isOnline()) return null;
        int split = request.indexOf("\r\n\r\n");
        String line = (split < 0 ? request : request.substring(0, split)).trim();
        String body = split < 0 ? "" : request.substring(split + 4);
        String[] parts = line.split(" ");
        if (parts.length < 2) return reply(400, null);
        String method = parts[0];
        String path = parts[1];
        Map<String, String> query = new HashMap<>();
        if (path.contains("?")) {
            for (String kv : path.substring(path.indexOf('?') + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) query.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
            path = path.substring(0, path.indexOf('?'));
        }
        if (path.startsWith("/System/CloudUpgrade")) return upgrade(method, path, query, body);
        if ("GET".equals(method)) {
            Element e = setting(path);
            return e == null ? reply(404, null) : reply(200, xml(e));
        }
        if (!"PUT".equals(method)) return reply(405, null);
        if (path.matches("/PTZ/[0-9]+/Presets/(Set|Goto)")) {
            Element presets = setting(path.substring(0, path.lastIndexOf('/')));
            if (presets == null) return reply(404, null);
            String n = body.trim().replace("Param1=", "");
            String saved = text(presets, "Saved");
            boolean known = ("," + saved + ",").contains("," + n + ",");
            if (path.endsWith("Set") && !known) {
                setText(presets, "Saved", saved.length() == 0 ? n : saved + "," + n);
            } else if (!known) {
                return status(path, "1");
            }
            setText(presets, "Current", n);
            return status(path, "0");
        }
        if (path.matches("/System/[0-9]+/RemoteForceIFrame")) {
            forceIFrame = true;
            return status(path, "0");
        }
        Element stored = setting(path);
        if (stored == null) return reply(404, null);
        if (payload != null) {
            setText(stored, "PayloadLength", Integer.toString(payload.length));
            return status(path, "0");
        }
        Element put = parse(body);
        if (put == null || !put.getTagName().equals(stored.getTagName())) return status(path, "4");
        merge(stored, put);
        // The device user's password saved there is the one login checks from then on.
        if (path.equals("/Security/User") && text(stored, "Password").length() > 0) {
            password = text(stored, "Password");
        }
        return status(path, "0");
    }

    private String upgrade(String method, String path, Map<String, String> query, String body) {
        Element state = setting("/StandIn/CloudUpgrade");
        Element list = setting("/System/CloudUpgradeFirmwareList");
        long now = System.currentTimeMillis();
        if ("GET".equals(method) && path.equals("/System/CloudUpgradeFirmwareList")) {
            return reply(200, xml(list));
        }
        if ("GET".equals(method) && path.equals("/System/CloudUpgradeDownloadStatus")) {
            String passport = query.containsKey("Passport") ? query.get("Passport") : "";
            String st = "0";
            long sent = 0;
            long total = 0;
            if (passport.equals(dlPassport)) {
                total = dlSize;
                sent = Math.min(total, (now - dlStart) * Long.parseLong(text(state, "DownloadRate")) / 1000);
                st = sent >= total ? "2" : "1";
                if (!"true".equals(text(state, "Network")) && sent >= total / 4) {
                    sent = total / 4;
                    st = "3";
                }
            }
            return reply(200, "<DownloadStatus Version=\"1.0\"><Status>" + st + "</Status><TotalSize>" + total
                    + "</TotalSize><SentSize>" + sent + "</SentSize><Passport>" + passport + "</Passport></DownloadStatus>");
        }
        if ("GET".equals(method) && path.equals("/System/CloudUpgradeResult")) {
            String passport = query.get("Passport");
            if (passport == null || !passport.equals(resultPassport) || resultStatus == null) return reply(404, null);
            return reply(200, "<UpgradeStatus Version=\"1.0\"><Status>" + resultStatus + "</Status><Passport>" + passport
                    + "</Passport><FirmwareName>" + resultFirmware + "</FirmwareName></UpgradeStatus>");
        }
        if (!"PUT".equals(method)) return reply(404, null);
        Element action = parse(body);
        String passport = action == null ? "" : text(action, "Passport");
        boolean downloading = dlPassport != null && (now - dlStart) * Long.parseLong(text(state, "DownloadRate")) / 1000 < dlSize;
        if (path.equals("/System/CloudUpgradeDownloadStart")) {
            String name = action == null ? "" : text(action, "FirmwareName");
            Element firmware = null;
            for (Element f : children(list, null)) if (name.equals(text(f, "Name"))) firmware = f;
            if (firmware == null) return status(path, "18016");
            if (downloading && !passport.equals(dlPassport)) return status(path, "18013");
            long size = Long.parseLong(text(firmware, "TotalSize"));
            if (size > Long.parseLong(text(state, "FreeSpace"))) return status(path, "18028");
            dlPassport = passport;
            dlFirmware = name;
            dlVersion = text(firmware, "Version");
            dlSize = size;
            dlStart = now;
            return status(path, "0");
        }
        if (path.equals("/System/CloudUpgradeDownloadTerminate")) {
            if (!passport.equals(dlPassport)) return status(path, "18016");
            dlPassport = null;
            return status(path, "0");
        }
        if (path.equals("/System/CloudUpgradeStartUpgrade")) {
            if (!passport.equals(dlPassport) || downloading) return status(path, "18016");
            if (dlVersion.equals(text(state, "Version"))) return status(path, "18034");
            resultPassport = passport;
            resultFirmware = dlFirmware;
            resultStatus = null;
            upgradeEnd = now + 1000L * Integer.parseInt(text(state, "UpgradeSeconds"));
            return status(path, "0");
        }
        return reply(404, null);
    }

    private static String status(String path, String code) {
        return reply(200, "<ResponseStatus Version=\"1.0\"><requestURL>" + path + "</requestURL><statusCode>" + code
                + "</statusCode><statusString>" + ("0".equals(code) ? "OK" : "Error") + "</statusString></ResponseStatus>");
    }

    private static String reply(int code, String xml) {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 405 ? "Method Not Allowed" : "Bad Request";
        String body = xml == null ? "" : xml;
        return "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: application/xml\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body;
    }

    /** Copies put into stored: leaves are set, elements named "*List" are replaced whole. */
    private static void merge(Element stored, Element put) {
        Map<String, Integer> seen = new HashMap<>();
        for (Element p : children(put, null)) {
            String name = p.getTagName();
            int index = seen.containsKey(name) ? seen.get(name) : 0;
            seen.put(name, index + 1);
            List<Element> same = children(stored, name);
            Element s = index < same.size() ? same.get(index) : null;
            Node copy = stored.getOwnerDocument().importNode(p, true);
            if (s == null) {
                stored.appendChild(copy);
            } else if (name.endsWith("List") || children(p, null).isEmpty() || children(s, null).isEmpty()) {
                stored.replaceChild(copy, s);
            } else {
                merge(s, p);
            }
        }
    }

    // ------------------------------------------------------------------------- recordings

    /** One char a day of the month: '1' when the day has a recording. */
    public String recordMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            sb.append(recordings.containsKey(String.format(Locale.US, "%04d%02d%02d", year, month, d)) ? '1' : '0');
        }
        return sb.toString();
    }

    /** Spans of one day, "yyyyMMdd HH:mm:ss" start and end, in time order. */
    public List<String[]> recordDay(int year, int month, int day) {
        String key = String.format(Locale.US, "%04d%02d%02d", year, month, day);
        List<String[]> list = new ArrayList<>();
        List<String> spans = recordings.get(key);
        if (spans == null) return list;
        for (String span : spans) {
            String[] se = span.split("-");
            list.add(new String[]{key + " " + se[0], key + " " + se[1]});
        }
        java.util.Collections.sort(list, new java.util.Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        return list;
    }

    private static String dayKey(String day) {
        Calendar c = Calendar.getInstance();
        if (day.equals("yesterday")) c.add(Calendar.DAY_OF_MONTH, -1);
        else if (day.startsWith("today-")) c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(day.substring(6)));
        else if (!day.equals("today")) return day.replace("-", "");
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    // ------------------------------------------------------------------------- frames

    /** An I420 frame of the channel: its colour, a white square where PTZ points, darker in playback. */
    public synchronized byte[] frame(int channel, boolean playback) {
        int w = FRAME_WIDTH, h = FRAME_HEIGHT;
        int[] yuv = COLOURS[Math.abs(channel) % COLOURS.length];
        byte[] data = new byte[w * h * 3 / 2];
        int y = playback ? yuv[0] / 2 : yuv[0];
        java.util.Arrays.fill(data, 0, w * h, (byte) y);
        java.util.Arrays.fill(data, w * h, w * h * 5 / 4, (byte) yuv[1]);
        java.util.Arrays.fill(data, w * h * 5 / 4, data.length, (byte) yuv[2]);
        int ch = Math.max(0, Math.min(channels - 1, channel));
        int size = 16 + 4 * zoom[ch];
        int x0 = Math.max(0, Math.min(w - size, w / 2 + pan[ch] * 8 - size / 2));
        int y0 = Math.max(0, Math.min(h - size, h / 2 - tilt[ch] * 8 - size / 2));
        for (int row = y0; row < y0 + size; row++) java.util.Arrays.fill(data, row * w + x0, row * w + x0 + size, (byte) 235);
        return data;
    }

    /** The next n samples (8 kHz) of the camera's sound, a 440 Hz tone, as G.711 u-law. */
    public synchronized byte[] audio(int n) {
        byte[] pcm = new byte[2 * n];
        for (int i = 0; i < n; i++, toneSamples++) {
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * toneSamples / 8000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        byte[] ulaw = new byte[n];
        AdpcmCodec.G711U_AudioEncode(ulaw, null, pcm, pcm.length);
        return ulaw;
    }

    public synchronized void requestIFrame() {
        forceIFrame = true;
    }

    /** True once after a forced I-frame request. */
    public synchronized boolean takeIFrame() {
        boolean f = forceIFrame;
        forceIFrame = false;
        return f;
    }

    /** Moves PTZ of a channel one step for a command (up/down/left/right/zoomin/zoomout). */
    public synchronized void ptz(int channel, String cmd) {
        if (channel < 0 || channel >= channels) return;
        if ("up".equals(cmd)) tilt[channel]++;
        else if ("down".equals(cmd)) tilt[channel]--;
        else if ("left".equals(cmd)) pan[channel]--;
        else if ("right".equals(cmd)) pan[channel]++;
        else if ("zoomin".equals(cmd)) zoom[channel] = Math.min(8, zoom[channel] + 1);
        else if ("zoomout".equals(cmd)) zoom[channel] = Math.max(0, zoom[channel] - 1);
    }

    // ------------------------------------------------------------------------- xml helpers

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static String xml(Element e) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(w));
            return w.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    private static void setText(Element parent, String name, String value) {
        List<Element> list = children(parent, name);
        if (!list.isEmpty()) list.get(0).setTextContent(value);
    }

    private static Element firstChild(Element e) {
        List<Element> list = children(e, null);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) list.add((Element) n);
        }
        return list;
    }
}
