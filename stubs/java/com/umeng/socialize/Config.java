/*
 * Stand-in for umeng's share SDK configuration flags.
 */
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
