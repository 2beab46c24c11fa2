package com.velleno.q_100.model.xmlconfig;

public class IPADDRESS {
    /**
     * Every field starts as an empty string, so a flag never filled in is neither "true" nor
     * "false", and must be treated as unset.
     */
    public String ID = "";
    /**
     * 设备网卡，精简版设置为wireless
     */
    public String NetworkCardMode = "";
    /**
     * IP地址版本，如v4或v6
     */
    public String ipVersion = "";
    /**
     * 设备的IP地址。
     */
    public String ipAddress = "";
    /**
     * 默认255.255.255.0
     * 设备的子网掩码
     */
    public String SubnetMask = "";
    /**
     * 设备的默认网关。
     */
    public String Gateway = "";
    /**
     * 设备的MAC地址
     */
    public String MacAddress = "";
    /**
     * 是否自适应.true or false
     */
    public String IPAdaptive = "";
    /**
     * DHCP使能 true false
     */
    public String DHCP_Enable = "";

    /**
     * DHCP状态 LOADING SUCCESS
     */
    public String DHCP_Status = "";
    /**
     * DNS 使能 true false
     */
    public String DNS_Enable = "";

    /**
     * 首选DNS地址
     */
    public String DNS_PrimaryDNS = "";
    /**
     * 备用DNS地址
     */
    public String DNS_SecondaryDNS = "";
}
