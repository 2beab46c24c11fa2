/*
 * Stand-in for the camera SDK's buffer constants (com.echosoft, not served by any registry).
 */
package com.echosoft.gcd10000.core.global;

public class ConstantsCore {

    /** Largest video frame buffer, in bytes; the app sizes it by its memory class. */
    public static long lMaxVideoBuff = 655360;
    /** Memory kept for decoded frames, in bytes. */
    public static long lMaxMemory = 102400;
    /** Header written at the start of a local recording file. */
    public static final byte[] LOCAL_FILE_HEAD = {'E', 'C', 'H', 'O', 'R', 'E', 'C', '1'};
}
