/*
 * Holds one channel's capability answers as public fields that start as false or empty, so any
 * capability never filled in keeps that default. Booleans carry yes/no capabilities and strings
 * carry raw values as received, including the list of audio alarm types, the IR-CUT modes and the
 * image modes. Nothing here checks values; readers decide what each text means.
 */
package com.velleno.q_100.model.xmlconfig;

/**
 * 前端能力集
 */
public class DEV_CAP {
    /**
     * 通道ID
     */
    public String ChannelID = "";
    /**
     * 夜视状态 while 全彩，black 红外
     */
    public boolean ColorNight = false;
    /**
     * Kept apart from the ColorNight boolean, so the flag and this text are set on their own and
     * can disagree; it starts empty.
     */
    public String ColorNightDetail = "";
    /**
     * 智能夜视
     */
    public boolean IntelligentNight = false;
    public String IntelligentNightDetail = "";
    /**
     * A plain string, empty by default, like the other text capabilities.
     */
    public String cloud_upgrade = "";
    /**
     * 音频告警支持
     * （1）支持
     */
    public String AudioAlarm = "";
    /**
     * 音频告警类型 自定义语音
     */
    public String AudioAlarmType_Custom = "";
    /**
     * 报警音
     */
    public String AudioAlarmType_Alarm = "";
    /**
     * 狗叫
     */
    public String AudioAlarmType_dog = "";
    /**
     * 警告
     */
    public String AudioAlarmType_warning = "";
    /**
     * 监控中
     */
    public String AudioAlarmType_monitoring = "";
    /**
     * 欢迎光临
     */
    public String AudioAlarmType_welcome = "";
    /**
     * 深水区
     */
    public String AudioAlarmType_DeepWater = "";
    /**
     * 私家地盘
     */
    public String AudioAlarmType_PrivateTerritory = "";
    /**
     * 危险区域
     */
    public String AudioAlarmType_DangerZone = "";
    /**
     * 贵重物品
     */
    public String AudioAlarmType_ValuableObjects = "";
    /**
     * 高温预警
     */
    public String AudioAlarmType_HighWarning = "";
    /**
     * 是否需要接近、远离图像锐度调节(0 否、1 是)
     */
    public boolean Highest = false;
    /**
     * These six sharpness levels follow Highest as independent booleans, all starting false, so
     * any mix of them can be true at once; nothing here keeps them exclusive.
     */
    public boolean Higher = false;
    public boolean High = false;
    public boolean Middle = false;
    public boolean Low = false;
    public boolean Lower = false;
    public boolean Lowest = false;
    /**
     * 图像是否支持倍速回放功能的判断,1支持 其他不支持
     */
    public boolean fastPlayback = false;
    /**
     * IR-CUT高级配置浮动色彩
     */
    public String IrCutMode_VariableInfrared = "";
    /**
     * Paired with IrCutMode_VariableInfrared above; both are strings that start empty.
     */
    public String IrCutMode_VariableWhite = "";
    /**
     * 人形检测
     * true
     */
    public String SmartEvent_PeopleDetect = "";
    /**
     * 图像模式是否支持
     */
    public String ImageMode_enable = "";
    /**
     * 普通
     */
    public String ImageMode_Normal = "";
    /**
     * 人脸不曝光
     */
    public String ImageMode_FaceNoExposure = "";
    /**
     * 车牌场景
     */
    public String ImageMode_LicensePlate = "";

}
