package com.velleno.q_100.util;

import com.velleno.q_100.model.xmlconfig.ALARM_AUDIO;
import com.velleno.q_100.model.xmlconfig.CAP_NVR;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.model.xmlconfig.MOVE;
import com.velleno.q_100.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.q_100.model.xmlconfig.P2PV2;
import com.velleno.q_100.model.xmlconfig.PEOPLE;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.q_100.model.xmlconfig.UPDATE_RESULT;
import com.velleno.q_100.model.xmlconfig.UPDATE_STATUS;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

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

    public static MOVE parseMove(String xml) {
        Element root = root(xml);
        if (root == null) return null;
        MOVE move = new MOVE();
        move.enable = bool(text(root, "Enable"));
        move.senstive = text(root, "Senstive");
        Element trigger = child(root, "Trigger");
        move.mail = bool(text(trigger, "Mail/Enable"));
        move.ftp = bool(text(trigger, "Ftp/Enable"));
        move.snapshot = bool(text(trigger, "Snapshot/Enable"));
        move.record = bool(text(trigger, "Record/Enable"));
        move.BeepAlert = bool(text(trigger, "BeepAlert/Enable"));
        move.push = text(trigger, "Push/Enable");
        move.AlarmOut = text(trigger, "AlarmOut/Enable");
        move.AlarmOutMask = text(trigger, "AlarmOut/AlarmOutMask");
        move.allday = bool(text(root, "Schedule/AllDay"));
        Element blocks = child(child(root, "Schedule"), "TimeBlockList");
        move.timeBlock_0 = text(blocks, "TimeBlock_0");
        move.timeBlock_1 = text(blocks, "TimeBlock_1");
        move.timeBlock_2 = text(blocks, "TimeBlock_2");
        move.timeBlock_3 = text(blocks, "TimeBlock_3");
        move.timeBlock_4 = text(blocks, "TimeBlock_4");
        move.timeBlock_5 = text(blocks, "TimeBlock_5");
        move.timeBlock_6 = text(blocks, "TimeBlock_6");
        move.regionList = new ArrayList<>();
        for (Element e : children(child(root, "MotionRegionList"), "Region")) {
            MOVE.Region region = new MOVE.Region();
            fill(region, e);
            move.regionList.add(region);
        }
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

    // ---------------------------------------------------------------------------------------

    private static Element root(String xml) {
        if (xml == null || xml.trim().length() == 0) return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            LogManager.e(TAG, "bad xml: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sets each public field of model from the element its name gives: a child of that name, or
     * for a name with '_' the path it spells (AudioAlarmType_Custom = AudioAlarmType/Custom), or
     * else the first element of that name anywhere below root.
     */
    private static void fill(Object model, Element root) {
        if (root == null) return;
        for (Field field : model.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            String name = field.getName();
            Element e = child(root, name);
            if (e == null && name.contains("_")) e = path(root, name.replace('_', '/'));
            if (e == null) e = first(root, name);
            if (e == null) continue;
            try {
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
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** Text of the element at path below parent, "" when absent. */
    private static String text(Element parent, String path) {
        Element e = path(parent, path);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static Element path(Element parent, String path) {
        Element e = parent;
        for (String name : path.split("/")) {
            e = child(e, name);
        }
        return e;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element first(Element root, String name) {
        Node n = root.getElementsByTagName(name).item(0);
        return n instanceof Element ? (Element) n : null;
    }
}
