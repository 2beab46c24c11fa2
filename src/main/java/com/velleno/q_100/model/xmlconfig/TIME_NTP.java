package com.velleno.q_100.model.xmlconfig;

/**
 * NTP校时配置
 */
public class TIME_NTP {
    /**
     * 网络设置  true 手动 false 自动
     */
    public String Enable = "false";
    /**
     * 服务器地址或IP地址
     */
    public String ServerName = "";
    /**
     * 时区
     */
    public String TimeZone = "";
    /**
     * 更新周期
     */
    public String TimeSyncInterval = "";
}
