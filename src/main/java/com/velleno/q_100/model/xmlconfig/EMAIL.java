/*
 * Holds email alarm settings: enable and img are booleans, interval is an int starting at zero,
 * and the rest are strings starting empty.
 */
package com.velleno.q_100.model.xmlconfig;

/**
 * 邮件
 */
public class EMAIL {
    /**
     * 使能，布尔值
     */
    public boolean enable = false;
    /**
     * 是否启用 SSL
     */
    public String smtpTLS = "";
    /**
     * SMTP端口号
     */
    public String smtpPort = "";
    /**
     * SMTP服务器地址
     */
    public String smtpServer = "";
    /**
     * 发件人地址
     */
    public String senderAdd = "";
    /**
     * 发件人密码
     */
    public String senderPwd = "";
    /**
     * 邮件主题
     */
    public String topic = "";
    /**
     * 邮箱设置
     */
    public String message = "";
    /**
     * 是否将抓拍照附上
     */
    public boolean img = false;
    /**
     * 定时发送邮件时间间隔
     */
    public int interval = 0;
    /**
     * Three fixed recipient slots rather than a list, so there is no room for a fourth address; an
     * unused slot stays empty.
     */
    public String receiver1 = "";
    public String receiver2 = "";
    public String receiver3 = "";


    /**
     * Unlike the outer fields, these have no initializers, so the seven block strings start null
     * and allDay false.
     */
    public static class Schedule {
        public boolean allDay;
        public String block0;
        public String block1;
        public String block2;
        public String block3;
        public String block4;
        public String block5;
        public String block6;
    }
}
