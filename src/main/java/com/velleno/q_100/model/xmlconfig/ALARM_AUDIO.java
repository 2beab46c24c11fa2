package com.velleno.q_100.model.xmlconfig;

import java.io.Serializable;

/**
 * 配置声音告警
 */
public class ALARM_AUDIO implements Serializable {
    /**
     * 声音告警使能
     */
    public String Enable = "false";
    /**
     * 声音告警类型
     */
    public String Type = "";
    /**
     * 声音告警延时时长
     */
    public String Delay = "";
    /**
     * 音量
     */
    public String Volume = "";

}
