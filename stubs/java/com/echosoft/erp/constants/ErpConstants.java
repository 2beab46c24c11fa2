/*
 * Stand-in for the camera SDK's account constants (com.echosoft, not served by any registry).
 * The app fills them from its manifest meta-data.
 */
package com.echosoft.erp.constants;

public class ErpConstants {

    public static String ECHOSOFT_APPKEY;
    public static String ECHOSOFT_USERNAME;
    public static String ECHOSOFT_PASSWORD;
    public static String ECHOSOFT_MID = "";
}
