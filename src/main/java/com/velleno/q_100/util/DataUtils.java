/*
 * Pulls the "data" or "code" field from a JSON text. If the text does not parse or the key is
 * missing, the stack trace is printed and an empty string is returned.
 */
package com.velleno.q_100.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    public static String getData(String str){
        String data = "";
        try {
            JSONObject myJson = new JSONObject(str);
            data = myJson.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    public static String getCode(String str){
        String code = "";
        try {
            JSONObject myJson = new JSONObject(str);
            code = myJson.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
