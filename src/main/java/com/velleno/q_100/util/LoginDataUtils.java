package com.velleno.q_100.util;

/**
 * Fields of the account server's answers: the text of "data" or "code", "" when absent.
 */
public class LoginDataUtils {

    public static String getData(String str) {
        return DataUtils.getData(str);
    }

    public static String getCode(String str) {
        return DataUtils.getCode(str);
    }
}
