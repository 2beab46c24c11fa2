/*
 * Holds FTP upload settings; only enable is boolean, and every other field, port included, is an
 * empty string at first.
 */
package com.velleno.q_100.model.xmlconfig;

public class FTP {
    public boolean enable = false;
    public String userName = "";
    public String pwd = "";
    public String server = "";
    public String port = "";
    public String contentMask = "";
    public String mode = "";
    public String file = "";
    public String status = "";
}
