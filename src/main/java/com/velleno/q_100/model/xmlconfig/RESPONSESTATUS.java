/*
 * Pairs a request URL with its status code, both strings starting empty.
 */
package com.velleno.q_100.model.xmlconfig;

public class RESPONSESTATUS {
    public String requestURL = "";
    public String statusCode = "";
}
