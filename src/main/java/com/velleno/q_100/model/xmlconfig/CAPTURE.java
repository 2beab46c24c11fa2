package com.velleno.q_100.model.xmlconfig;

/**
 * 图片抓拍配置
 */
public class CAPTURE {
    /**
     * 是否启用定时抓拍回传到FTP
     */
    public String TimedCaptureFTP_Enable = "";
    /**
     * 定时抓拍回传到FTP的时间间隔
     */
    public String TimedCaptureFTP_TimeInterval = "";
    /**
     * 是否启用定时抓拍保存到SD卡
     */
    public String TimedCaptureSD_Enable = "";
    /**
     * 定时抓拍保存到SD卡时间间隔
     */
    public String TimedCaptureSD_TimeInterval = "";
}
