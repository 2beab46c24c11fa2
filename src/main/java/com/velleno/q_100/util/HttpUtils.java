package com.velleno.q_100.util;

/**
 * Splits the raw HTTP reply text that a device sends back for cmd902
 * ("HTTP/1.1 200 OK\r\n<headers>\r\n\r\n<xml>").
 */
public class HttpUtils {

    /**
     * Status code of the reply's status line, or -1 when there is none.
     */
    public static int getResponseCode(String http) {
        if (http == null || !http.startsWith("HTTP/")) return -1;
        String[] parts = http.split("\r\n", 2)[0].split(" ");
        if (parts.length < 2) return -1;
        try {
            return Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The body after the blank line that ends the headers; "" when there is none.
     */
    public static String getResponseXML(String http) {
        if (http == null) return null;
        int start = http.indexOf("\r\n\r\n");
        if (start < 0) return "";
        return http.substring(start + 4).trim();
    }

    /**
     * Name of the body's root element (prolog and comments skipped), or null when the body holds
     * no element.
     */
    public static String getHttpXmlInfo(String xml) {
        if (xml == null) return null;
        int i = 0;
        while ((i = xml.indexOf('<', i)) >= 0) {
            if (xml.startsWith("<?", i) || xml.startsWith("<!", i)) {
                i++;
                continue;
            }
            int end = i + 1;
            while (end < xml.length() && (Character.isLetterOrDigit(xml.charAt(end))
                    || xml.charAt(end) == '_' || xml.charAt(end) == '-' || xml.charAt(end) == ':')) {
                end++;
            }
            return end > i + 1 ? xml.substring(i + 1, end) : null;
        }
        return null;
    }

    /**
     * True when the reply can be used; false when there is none or the device does not support
     * the request (404, 405, 501).
     */
    public static boolean checkInvalid(String http) {
        if (http == null || http.length() == 0) return false;
        int code = getResponseCode(http);
        return code != 404 && code != 405 && code != 501;
    }
}
