/*
 * Holds motion detection settings: booleans for enabling and for each action, a sensitivity
 * string, an optional region list, and seven schedule strings. regionList has no initializer, so
 * it is null until a list is assigned, and toString builds a compact signature from a subset of
 * the fields.
 */
package com.velleno.q_100.model.xmlconfig;

import java.util.List;

/**
 * 移动侦测
 */
public class MOVE {
    /**
     * 使能，布尔值
     */
    public boolean enable = false;
    /**
     * 灵敏度
     */
    public String senstive = "";
    /**
     * 是否邮件
     */
    public boolean mail = false;
    /**
     * 蜂鸣报警
     */
    public boolean BeepAlert = false;
    /**
     * 是否ftp
     */
    public boolean ftp = false;
    /**
     * 是否截屏
     */
    public boolean snapshot = false;
    /**
     * 是否录像
     */
    public boolean record = false;
    /**
     * 是否全天
     */
    public boolean allday = false;
    /**
     * 是否区域设置
     */
    public boolean isRegion = false;
    /**
     * 区域坐标
     */
    public List<Region> regionList;
    /**
     * 推送
     */
    public String push = "";
    /**
     * The seven time-block strings are indexed 0 to 6 and start empty.
     */
    public String AlarmOut = "";
    public String AlarmOutMask = "";
    public String timeBlock_0 = "";
    public String timeBlock_1 = "";
    public String timeBlock_2 = "";
    public String timeBlock_3 = "";
    public String timeBlock_4 = "";
    public String timeBlock_5 = "";
    public String timeBlock_6 = "";

    /**
     * Region coordinates are strings with no initializers, so each starts null.
     */
    public static class Region {
        public String ID;
        public String TopLeftX;
        public String TopLeftY;
        public String BottomRightX;
        public String BottomRightY;
    }

    /**
     * Joins fields with no separator and leaves out BeepAlert, isRegion, regionList, push,
     * AlarmOut and AlarmOutMask; with enable true, senstive "5", the other flags false and empty
     * blocks, the result is "true5falsefalsefalsefalsefalse".
     */
    @Override
    public String toString() {
        return enable
                + senstive + mail + ftp + snapshot
                + record + allday + timeBlock_0
                + timeBlock_1 + timeBlock_2 + timeBlock_3
                + timeBlock_4 + timeBlock_5 + timeBlock_6;
    }
}
