/*
 * Stand-in for the camera SDK's input check (com.echosoft, not served by any registry).
 */
package com.echosoft.core.utils;

import java.util.regex.Pattern;

public class ValidateUtil {

    /** True when the whole input matches regex. */
    public static boolean check(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
