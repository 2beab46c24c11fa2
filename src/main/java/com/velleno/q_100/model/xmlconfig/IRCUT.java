/*
 * Holds day/night switching settings, every field a string that starts empty, so times, thresholds
 * and brightness values stay as raw text that a reader must parse.
 */
package com.velleno.q_100.model.xmlconfig;

/**
 * 日夜模式
 */
public class IRCUT {
    /**
     * 模式：MODE_AUTO 自动 MODE_NIGHT 全彩 MODE_DAY 黑白 MODE_TIMER 定时
     */
    public String Mode = "";
    /**
     * 白天开始时间
     */
    public String DayStartTime = "";
    /**
     * 白天结束时间
     */
    public String DayEndTime = "";
    /**
     * 自动模式灵敏度
     */
    public String Sensitivity = "";
    /**
     * 开始定时切换时间
     */
    public String SwitchTime = "";
    /**
     * 反向控制
     */
    public String IrCutReverse = "";
    /**
     * 全彩停留时间
     */
    public String ColorLastTime = "";
    /**
     * 智能切换
     */
    public String ImageMode = "";

    /**
     * These remaining fields follow the same rule: plain strings with an empty default and no
     * range checks here, so a value such as a threshold is only text until parsed.
     */
    public String VariableInfraredThreshold = "";
    public String VariableWhiteThreshold = "";
    public String ColorWorkmode = "";
    public String CustomBrightness = "";
    public String CustomStartTime = "";
    public String CustomStopTime = "";
    public String intelligentWorkmode = "";
    public String intelligentTime = "";
    public String intelligentBrigthness = "";
    public String FlickerFrequency = "";
}
