/*
 * Declares an empty class with no members.
 */
package com.velleno.q_100.util;

public class DpsUtils {
}
