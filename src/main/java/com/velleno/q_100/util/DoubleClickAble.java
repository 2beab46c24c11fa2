/*
 * Debounces clicks through one static timestamp shared by all callers. A call less than 500 ms
 * after the last accepted one returns true and leaves the timestamp unchanged.
 */
package com.velleno.q_100.util;

public class DoubleClickAble {

    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * true:快速双击,false:非快速双击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long _time = time - lastClickTime;//时间差
        //0<时间差<间隔阈值为快速双击,否则为非快速双击
        if (0 < _time && _time < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
