package com.velleno.q_100.model.xmlconfig;

/**
 * Four events, each with beep, notify and mail switches. The values are the text "true" or
 * "false", not booleans, and all start as "false".
 */
public class EXCEPTION {
    /**
     * HDD出错，蜂鸣器报警：true 是 false 否
     */
    public String HddError_BeepAlert = "false";
    /**
     * HDD出错，上报客户端：true 是 false 否
     */
    public String HddError_Notify = "false";
    /**
     * HDD出错，是否发送邮件
     */
    public String HddError_Mail = "false";
    /**
     * 非法访问，蜂鸣器报警：true 是 false 否
     */
    public String IilegalAccess_BeepAlert = "false";
    /**
     * 非法访问，上报客户端：：true 是 false 否
     */
    public String IilegalAccess_Notify = "false";
    /**
     * 非法访问，是否发送邮件
     */
    public String IilegalAccess_Mail = "false";
    /**
     * 断线，蜂鸣器报警：true 是 false 否
     */
    public String Brokenline_BeepAlert = "false";
    /**
     * 断线，上报客户端：：true 是 false 否
     */
    public String Brokenline_Notify = "false";
    /**
     * 断线，是否发送邮件
     */
    public String Brokenline_Mail = "false";
    /**
     * 硬盘满，蜂鸣器报警：true 是 false 否
     */
    public String HddFull_BeepAlert = "false";
    /**
     * 硬盘满，上报客户端：：true 是 false 否
     */
    public String HddFull_Notify = "false";
    /**
     * 硬盘满，是否发送邮件
     */
    public String HddFull_Mail = "false";
}
