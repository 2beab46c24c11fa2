package com.velleno.q_100.model.xmlconfig;

/**
 * 夏令时
 */
public class DST {
    /**
     * 使能
     */
    public String Enable = "";
    /**
     * 模式
     * DateMode
     * WeekMode
     */
    public String Mode = "";
    /**
     * 时差
     */
    public String TimeDifference = "";
    /**
     * 日期模式开始时间
     */
    public String DateModeStart = "";
    /**
     * 日期模式结束时间
     */
    public String DateModeStop = "";
    /**
     * 星期模式开始时间
     */
    public String WeekModeStart = "";
    /**
     * 星期模式结束时间
     */
    public String WeekModeStop = "";

}
