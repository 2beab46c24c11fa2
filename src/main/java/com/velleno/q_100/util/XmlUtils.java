/*
 * Turns device reply XML into model objects. root() parses the text into its document element, and
 * each parse method either maps fields by reflection through fill() or reads named paths with
 * text(), child() and children(). These helpers accept a null parent, so a missing element
 * anywhere along a path yields null or "" rather than an exception. On empty or malformed XML,
 * parseMove, parseMoveRegionsV2 and parseUpdateResult return null. The list and map parsers return
 * empty collections, and every other parser returns a model that keeps its defaults.
 */
package com.velleno.q_100.util;

import com.velleno.q_100.model.MOSAIC;
import com.velleno.q_100.model.xmlconfig.ALARM_AUDIO;
import com.velleno.q_100.model.xmlconfig.CAP_NVR;
import com.velleno.q_100.model.xmlconfig.AUDIO;
import com.velleno.q_100.model.xmlconfig.CAPTURE;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.DISK;
import com.velleno.q_100.model.xmlconfig.DST;
import com.velleno.q_100.model.xmlconfig.EMAIL;
import com.velleno.q_100.model.xmlconfig.EXCEPTION;
import com.velleno.q_100.model.xmlconfig.FTP;
import com.velleno.q_100.model.xmlconfig.IMAGE;
import com.velleno.q_100.model.xmlconfig.IPADDRESS;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.model.xmlconfig.MOVE;
import com.velleno.q_100.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.q_100.model.xmlconfig.OSD;
import com.velleno.q_100.model.xmlconfig.P2PV2;
import com.velleno.q_100.model.xmlconfig.PEOPLE;
import com.velleno.q_100.model.xmlconfig.RECORD_SCHEDULE;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.model.xmlconfig.STREAMS;
import com.velleno.q_100.model.xmlconfig.TIME;
import com.velleno.q_100.model.xmlconfig.TIME_NTP;
import com.velleno.q_100.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.q_100.model.xmlconfig.UPDATE_RESULT;
import com.velleno.q_100.model.xmlconfig.UPDATE_STATUS;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Parses the XML bodies of device replies (HttpUtils.getResponseXML) into the xmlconfig models.
 * An element that is absent keeps the model's default; booleans are true for "true" or "1".
 */
public class XmlUtils {
    private static final String TAG = "XmlUtils";

    public static DEV_CAP parseCAP(String xml) {
        DEV_CAP cap = new DEV_CAP();
        fill(cap, root(xml));
        return cap;
    }

    /** A recorder channel's capabilities, from the same DeviceCap reply. */
    public static CAP_NVR parseCapNvr(String xml) {
        // Reads the same reply as parseCAP onto another model, so each model picks up only the
        // tags that match its own field names.
        CAP_NVR cap = new CAP_NVR();
        fill(cap, root(xml));
        return cap;
    }

    public static IRCUT parseIRCUT(String xml) {
        IRCUT ircut = new IRCUT();
        fill(ircut, root(xml));
        return ircut;
    }

    public static RESPONSESTATUS parseResponse(String xml) {
        RESPONSESTATUS response = new RESPONSESTATUS();
        fill(response, root(xml));
        return response;
    }

    /**
     * Uses explicit paths because fill matches exact names, and fields such as senstive, mail and
     * allday differ from their tags.
     */
    public static MOVE parseMove(String xml) {
        Element root = root(xml);
        // Bad XML gives null here, not an empty MOVE.
        if (root == null) return null;
        MOVE move = new MOVE();
        move.enable = bool(text(root, "Enable"));
        move.senstive = text(root, "Senstive");
        // trigger is null when Trigger is absent; text() then gives "" and bool("") is false, so
        // every trigger flag reads off.
        Element trigger = child(root, "Trigger");
        move.mail = bool(text(trigger, "Mail/Enable"));
        move.ftp = bool(text(trigger, "Ftp/Enable"));
        move.snapshot = bool(text(trigger, "Snapshot/Enable"));
        move.record = bool(text(trigger, "Record/Enable"));
        move.BeepAlert = bool(text(trigger, "BeepAlert/Enable"));
        // push, AlarmOut and AlarmOutMask stay raw text, so "1" or "true" reach the caller
        // unchanged.
        move.push = text(trigger, "Push/Enable");
        move.AlarmOut = text(trigger, "AlarmOut/Enable");
        move.AlarmOutMask = text(trigger, "AlarmOut/AlarmOutMask");
        move.allday = bool(text(root, "Schedule/AllDay"));
        // A missing Schedule or TimeBlockList makes all seven blocks "".
        Element blocks = child(child(root, "Schedule"), "TimeBlockList");
        move.timeBlock_0 = text(blocks, "TimeBlock_0");
        move.timeBlock_1 = text(blocks, "TimeBlock_1");
        move.timeBlock_2 = text(blocks, "TimeBlock_2");
        move.timeBlock_3 = text(blocks, "TimeBlock_3");
        move.timeBlock_4 = text(blocks, "TimeBlock_4");
        move.timeBlock_5 = text(blocks, "TimeBlock_5");
        move.timeBlock_6 = text(blocks, "TimeBlock_6");
        // The list is replaced on each parse. Only Region children of MotionRegionList become
        // regions, each filled by field name.
        move.regionList = new ArrayList<>();
        for (Element e : children(child(root, "MotionRegionList"), "Region")) {
            MOVE.Region region = new MOVE.Region();
            fill(region, e);
            move.regionList.add(region);
        }
        // Derived flag: true only when at least one Region element was present.
        move.isRegion = move.regionList.size() > 0;
        return move;
    }

    public static MOVE_REGIONSV2 parseMoveRegionsV2(String xml) {
        Element root = root(xml);
        if (root == null) return null;
        MOVE_REGIONSV2 regions = new MOVE_REGIONSV2();
        fill(regions, root);
        return regions;
    }

    public static List<P2PV2> parseP2p(String xml) {
        List<P2PV2> list = new ArrayList<>();
        Element root = root(xml);
        if (root == null) return list;
        // Every child element of the root, whatever its tag, becomes one P2PV2; a child without
        // ID, UUID or SubKey gets "" there.
        for (Element e : children(root, null)) {
            P2PV2 p2p = new P2PV2();
            p2p.id = text(e, "ID");
            p2p.uuid = text(e, "UUID");
            p2p.SubKey = text(e, "SubKey");
            list.add(p2p);
        }
        return list;
    }

    public static PEOPLE parsePeople(String xml) {
        PEOPLE people = new PEOPLE();
        Element root = root(xml);
        // Unlike parseMove, bad XML gives an empty PEOPLE. Only the top-level Enable is converted
        // with bool; the trigger values stay raw text.
        if (root == null) return people;
        people.Enable = bool(text(root, "Enable"));
        people.Senstive = text(root, "Senstive");
        Element trigger = child(root, "Trigger");
        people.BeepAlert = text(trigger, "BeepAlert/Enable");
        people.Mail = text(trigger, "Mail/Enable");
        people.Ftp = text(trigger, "Ftp/Enable");
        people.Push = text(trigger, "Push/Enable");
        people.AlarmOut = text(trigger, "AlarmOut/Enable");
        people.AlarmOutMask = text(trigger, "AlarmOut/AlarmOutMask");
        people.Snapshot = text(trigger, "Snapshot/Enable");
        people.Record = text(trigger, "Record/Enable");
        // Written only when AllDay exists, so an absent element leaves the model's default instead
        // of overwriting it with "".
        if (child(child(root, "Schedule"), "AllDay") != null) {
            people.Schedule_AllDay = text(root, "Schedule/AllDay");
        }
        Element blocks = child(child(root, "Schedule"), "TimeBlockList");
        people.Schedule_TimeBlock_0 = text(blocks, "TimeBlock_0");
        people.Schedule_TimeBlock_1 = text(blocks, "TimeBlock_1");
        people.Schedule_TimeBlock_2 = text(blocks, "TimeBlock_2");
        people.Schedule_TimeBlock_3 = text(blocks, "TimeBlock_3");
        people.Schedule_TimeBlock_4 = text(blocks, "TimeBlock_4");
        people.Schedule_TimeBlock_5 = text(blocks, "TimeBlock_5");
        people.Schedule_TimeBlock_6 = text(blocks, "TimeBlock_6");
        // Regions are appended to the model's own regionList, so that list must already exist in a
        // new PEOPLE.
        for (Element e : children(child(root, "PeopleDetectRegionList"), "Region")) {
            PEOPLE.Region region = new PEOPLE.Region();
            fill(region, e);
            people.regionList.add(region);
        }
        return people;
    }

    public static ALARM_AUDIO parseAlarmAudio(String xml) {
        ALARM_AUDIO audio = new ALARM_AUDIO();
        fill(audio, root(xml));
        return audio;
    }

    public static List<UPDATE_FIRMWARE> parseFirmwares(String xml) {
        List<UPDATE_FIRMWARE> list = new ArrayList<>();
        Element root = root(xml);
        if (root == null) return list;
        // Each child element of the root, any tag, is one firmware entry filled by field name.
        for (Element e : children(root, null)) {
            UPDATE_FIRMWARE firmware = new UPDATE_FIRMWARE();
            fill(firmware, e);
            list.add(firmware);
        }
        return list;
    }

    public static UPDATE_RESULT parseUpdateResult(String xml) {
        Element root = root(xml);
        if (root == null) return null;
        UPDATE_RESULT result = new UPDATE_RESULT();
        fill(result, root);
        return result;
    }

    public static UPDATE_STATUS parseUpdateStatus(String xml) {
        UPDATE_STATUS status = new UPDATE_STATUS();
        fill(status, root(xml));
        return status;
    }

    // Settings pages of DeviceConfigActivity: each reply has the elements of its page's PUT body.

    public static TIME parseTime(String xml) {
        TIME time = new TIME();
        fill(time, root(xml));
        return time;
    }

    public static TIME_NTP parseNTP(String xml) {
        TIME_NTP ntp = new TIME_NTP();
        fill(ntp, root(xml));
        return ntp;
    }

    public static DST parseDST(String xml) {
        DST dst = new DST();
        fill(dst, root(xml));
        return dst;
    }

    public static IMAGE parseImage(String xml) {
        IMAGE image = new IMAGE();
        fill(image, root(xml));
        return image;
    }

    public static AUDIO parseAudio(String xml) {
        AUDIO audio = new AUDIO();
        fill(audio, root(xml));
        return audio;
    }

    /**
     * Root StreamCapabilities: per stream a VideoCapability (its ID and Capability list of
     * resolutions and maximum frame rates), then the CodecCapability list.
     */
    public static STREAMS parseStreams(String xml) {
        // root may be null; children(null) is empty, so bad XML gives a STREAMS with two empty
        // lists.
        Element root = root(xml);
        STREAMS streams = new STREAMS();
        streams.capList = new ArrayList<>();
        streams.codecList = new ArrayList<>();
        for (Element v : children(root, "VideoCapability")) {
            List<STREAMS.Capability> caps = new ArrayList<>();
            for (Element c : children(v, "Capability")) {
                STREAMS.Capability cap = new STREAMS.Capability();
                fill(cap, c);
                // Each Capability takes its parent VideoCapability's ID, overwriting whatever fill
                // found. For example, a stream with ID 1 and three resolutions yields three
                // entries with ID "1".
                cap.ID = text(v, "ID");
                caps.add(cap);
            }
            // Each stream gets a one-entry map from its ID to its capabilities, so capList holds
            // one map per VideoCapability in document order. A missing ID is keyed as "".
            Map<String, List<STREAMS.Capability>> map = new HashMap<>();
            map.put(text(v, "ID"), caps);
            streams.capList.add(map);
        }
        for (Element c : children(root, "CodecCapability")) {
            STREAMS.CodecCapability codec = new STREAMS.CodecCapability();
            fill(codec, c);
            streams.codecList.add(codec);
        }
        return streams;
    }

    public static STREAMS.StreamConfig parseStreamConfig(String xml) {
        STREAMS.StreamConfig config = new STREAMS.StreamConfig();
        fill(config, root(xml));
        return config;
    }

    public static RECORD_SCHEDULE parseRecordSchedule(String xml) {
        RECORD_SCHEDULE schedule = new RECORD_SCHEDULE();
        fill(schedule, root(xml));
        return schedule;
    }

    /**
     * Root exception with TriggerHddError, TriggerIilegalAccess, TriggerBrokenline and
     * TriggerHddFull, each with NotifyAMS, BeepAlert and Mail enables.
     */
    public static EXCEPTION parseException(String xml) {
        Element root = root(xml);
        EXCEPTION e = new EXCEPTION();
        // With a null root from bad XML, each lookup yields "" and every flag becomes "false".
        e.HddError_Notify = flag(root, "TriggerHddError/NotifyAMS/Enable");
        e.HddError_BeepAlert = flag(root, "TriggerHddError/BeepAlert/Enable");
        e.HddError_Mail = flag(root, "TriggerHddError/Mail/Enable");
        e.IilegalAccess_Notify = flag(root, "TriggerIilegalAccess/NotifyAMS/Enable");
        e.IilegalAccess_BeepAlert = flag(root, "TriggerIilegalAccess/BeepAlert/Enable");
        e.IilegalAccess_Mail = flag(root, "TriggerIilegalAccess/Mail/Enable");
        e.Brokenline_Notify = flag(root, "TriggerBrokenline/NotifyAMS/Enable");
        e.Brokenline_BeepAlert = flag(root, "TriggerBrokenline/BeepAlert/Enable");
        e.Brokenline_Mail = flag(root, "TriggerBrokenline/Mail/Enable");
        e.HddFull_Notify = flag(root, "TriggerHddFull/NotifyAMS/Enable");
        e.HddFull_BeepAlert = flag(root, "TriggerHddFull/BeepAlert/Enable");
        e.HddFull_Mail = flag(root, "TriggerHddFull/Mail/Enable");
        return e;
    }

    /**
     * Normalises any device spelling to exactly "true" or "false": "1" and "TRUE" give "true",
     * while anything else, or absence, gives "false".
     */
    private static String flag(Element root, String path) {
        return bool(text(root, path)) ? "true" : "false";
    }

    public static EMAIL parseEmail(String xml) {
        Element root = root(xml);
        EMAIL email = new EMAIL();
        // Explicit paths are needed because names such as senderAdd and img differ from the tags
        // SenderAddress and AttachImage.
        email.enable = bool(text(root, "Enable"));
        email.smtpServer = text(root, "SmtpServer");
        email.smtpPort = text(root, "SmtpPort");
        email.smtpTLS = text(root, "SmtpTLS");
        email.senderAdd = text(root, "SenderAddress");
        email.senderPwd = text(root, "SenderPassword");
        email.receiver1 = text(root, "Receiver1");
        email.receiver2 = text(root, "Receiver2");
        email.receiver3 = text(root, "Receiver3");
        email.topic = text(root, "Topic");
        email.message = text(root, "Message");
        email.img = bool(text(root, "AttachImage"));
        try {
            // A missing or non-numeric Interval throws NumberFormatException, which is swallowed,
            // so interval keeps the model's default. "" or "5m" leave it unchanged, while "30"
            // sets 30.
            email.interval = Integer.parseInt(text(root, "Interval"));
        } catch (NumberFormatException ignored) {
        }
        return email;
    }

    public static FTP parseFTP(String xml) {
        Element root = root(xml);
        FTP ftp = new FTP();
        ftp.enable = bool(text(root, "Enable"));
        ftp.server = text(root, "Server");
        ftp.port = text(root, "Port");
        ftp.userName = text(root, "UserName");
        ftp.pwd = text(root, "Password");
        ftp.mode = text(root, "Mode");
        ftp.file = text(root, "File");
        ftp.contentMask = text(root, "ContentMask");
        ftp.status = text(root, "Status");
        return ftp;
    }

    public static IPADDRESS parseIPAddress(String xml) {
        IPADDRESS ip = new IPADDRESS();
        fill(ip, root(xml));
        return ip;
    }

    public static OSD parseOSD(String xml) {
        Element root = root(xml);
        OSD osd = new OSD();
        // Both sub-objects are created even on bad XML, so displayName and displayTime are never
        // null in the result.
        osd.displayName = new OSD.DisplayName();
        osd.displayName.enable = text(root, "DisplayName/Enable");
        osd.displayName.name = text(root, "DisplayName/Name");
        osd.displayName.posX = number(text(root, "DisplayName/PosX"));
        osd.displayName.posY = number(text(root, "DisplayName/PosY"));
        osd.displayTime = new OSD.DisplayTime();
        osd.displayTime.enable = text(root, "DisplayTime/Enable");
        osd.displayTime.posX = number(text(root, "DisplayTime/PosX"));
        osd.displayTime.posY = number(text(root, "DisplayTime/PosY"));
        return osd;
    }

    private static int number(String value) {
        try {
            // Unlike parseEmail's interval, a bad or missing value here becomes 0 rather than
            // keeping a default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Root StorageList with one Storage element per disk.
     */
    public static List<DISK> parseDisks(String xml) {
        List<DISK> list = new ArrayList<>();
        // Only Storage children are taken; other elements under StorageList are ignored.
        for (Element e : children(root(xml), "Storage")) {
            DISK disk = new DISK();
            fill(disk, e);
            list.add(disk);
        }
        return list;
    }

    public static CAPTURE parseCapture(String xml) {
        CAPTURE capture = new CAPTURE();
        fill(capture, root(xml));
        return capture;
    }

    public static MOSAIC parseMosaic(String xml) {
        Element root = root(xml);
        MOSAIC mosaic = new MOSAIC();
        mosaic.Enable = text(root, "Enable");
        // Regions are appended to the model's own list, so it must exist in a new MOSAIC; Enable
        // stays raw text.
        for (Element e : children(child(root, "MosaicRegionList"), "Region")) {
            MOSAIC.Mosaic_Region region = new MOSAIC.Mosaic_Region();
            fill(region, e);
            mosaic.list.add(region);
        }
        return mosaic;
    }

    /**
     * The root's child elements as name to text, in document order (DeviceInfo, User).
     */
    public static Map<String, String> parseFields(String xml) {
        // The LinkedHashMap keeps document order. A repeated tag keeps its first position but its
        // last text, because put replaces the value.
        Map<String, String> map = new LinkedHashMap<>();
        for (Element e : children(root(xml), null)) {
            // getTextContent joins the text of all descendants, so a nested element yields its
            // children's text run together.
            map.put(e.getTagName(), e.getTextContent().trim());
        }
        return map;
    }

    // ---------------------------------------------------------------------------------------

    public static Element root(String xml) {
        // Null or blank text returns null without parsing; the helpers below treat null as an
        // absent element.
        if (xml == null || xml.trim().length() == 0) return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The parser is told to refuse DOCTYPE declarations, to load no external general or
            // parameter entities, and not to expand entity references.
            setFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
            setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            factory.setExpandEntityReferences(false);
            // Whitespace before an XML declaration is a parse error, hence the trim; the string is
            // handed over as UTF-8 bytes.
            return factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            // Any parse failure is logged and reported as null, never thrown.
            LogManager.e(TAG, "bad xml: " + e.getMessage());
            return null;
        }
    }

    /**
     * A factory that does not support a feature throws ParserConfigurationException; it is
     * ignored, so parsing proceeds with the other settings.
     */
    private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException ignored) {
        }
    }

    /**
     * Sets each public field of model from the element its name gives: a child of that name, or
     * for a name with '_' the path it spells (AudioAlarmType_Custom = AudioAlarmType/Custom), or
     * else the first element of that name anywhere below root.
     */
    private static void fill(Object model, Element root) {
        if (root == null) return;
        // getFields returns public fields, inherited ones included; static ones are skipped so
        // constants are never written.
        for (Field field : model.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            String name = field.getName();
            // Lookup order matters: a direct child wins, then the underscore path, then the first
            // descendant anywhere. For example, an Enable field with no direct child could take an
            // Enable nested inside some Trigger element.
            Element e = child(root, name);
            if (e == null && name.contains("_")) e = path(root, name.replace('_', '/'));
            if (e == null) e = first(root, name);
            if (e == null) continue;
            try {
                // Only boolean and String fields are set; fields of other types are left untouched
                // even when an element matches.
                if (field.getType() == boolean.class) {
                    field.setBoolean(model, bool(e.getTextContent()));
                } else if (field.getType() == String.class) {
                    field.set(model, e.getTextContent().trim());
                }
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    private static boolean bool(String value) {
        // Only "true" is case-insensitive; "1" must match exactly, and null, "", "0" or "yes" give
        // false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** Text of the element at path below parent, "" when absent. */
    private static String text(Element parent, String path) {
        Element e = path(parent, path);
        // Uses trimmed text of all descendants, so an element with children yields their text
        // joined.
        return e == null ? "" : e.getTextContent().trim();
    }

    private static Element path(Element parent, String path) {
        Element e = parent;
        // Takes one name per step; once a step misses, child(null, ...) keeps returning null, so
        // "A/B/C" with no B yields null without error.
        for (String name : path.split("/")) {
            e = child(e, name);
        }
        return e;
    }

    private static Element child(Element parent, String name) {
        // Searches direct children only and takes the first match; deeper descendants are
        // first()'s job.
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // A null name matches every element child. Text, comment and other non-element nodes
            // are skipped, and the order is document order.
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element first(Element root, String name) {
        // getElementsByTagName searches all descendants of root in document order, root excluded.
        // item(0) is null when nothing matches, and the instanceof test then gives null.
        Node n = root.getElementsByTagName(name).item(0);
        return n instanceof Element ? (Element) n : null;
    }
}
