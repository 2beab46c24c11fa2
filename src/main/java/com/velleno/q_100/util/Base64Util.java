/*
 * Static wrappers over Apache Commons Codec Base64; encode builds its String using the platform
 * default charset.
 */
package com.velleno.q_100.util;

import org.apache.commons.codec.binary.Base64;

/**
 * base64加解密
 */

public class Base64Util {

    /**
     * base64解密
     */
    public static byte[] decode(byte[] data) {
        return Base64.decodeBase64(data);
    }

    /**
     * base64加密
     */
    public static String encode(byte[] data) {
        return new String(Base64.encodeBase64(data));
    }

}
