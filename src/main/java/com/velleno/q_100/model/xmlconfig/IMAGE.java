package com.velleno.q_100.model.xmlconfig;

/**
 * 图像参数
 */
public class IMAGE {
    /**
     * The ranges noted in this class are not checked by it; every value is a raw string, empty by
     * default.
     */
    public String ID = "";
    /**
     * 场景模式. none 无 reset 复位
     */
    public String Scene_Support = "";
    /**
     * Held apart from Scene_Support; both are plain strings.
     */
    public String Scene_Mode = "";
    /**
     * 自动场景模式 1：启用；0：禁用
     */
    public String Scene_LDC = "";
    /**
     * 去雾模式. auto / off
     */
    public String Scene_Fog = "";
    /**
     * 0-31
     */
    public String Scene_FogValue = "";
    /**
     * 走廊模式 0-90
     */
    public String Scene_Corridor = "";
    /**
     * Gamma 1-100
     */
    public String Scene_Gamma = "";
    /**
     * 防闪烁 50Hz 60Hz
     */
    public String Basic_powerLineFrequencyMode = "";
    /**
     * n3d. 0-3
     */
    public String Basic_NoiseReduce = "";
    /**
     * 强光抑制. 0 1
     */
    public String Basic_BLC = "";
    /**
     * 宽动态. 0 1
     */
    public String Basic_WDR = "";
    /**
     * 翻转. close flipUD mirror rotate180
     */
    public String Basic_FlipMode = "";
    /**
     * Colour values are strings, so any numeric check has to happen where they are parsed.
     */
    public String Color_Mode = "";
    public String Color_Brightness = "";
    public String Color_Contrast = "";
    public String Color_Saturation = "";
    public String Color_Hue = "";
    public String Color_Sharpness = "";
    /**
     * 光圈类型: auto manual
     */
    public String Exposure_IrisType = "";
    /**
     * Shutter value is a string, read together with Exposure_Shuttermode below.
     */
    public String Exposure_shutter = "";
    /**
     * 增益 0-100
     */
    public String Exposure_Gain = "";
    /**
     * auto 自动曝光 miner 手动曝光 ratio 快门优先
     */
    public String Exposure_Shuttermode = "";
    /**
     * White balance mode and its red and blue gains, all strings.
     */
    public String WhiteBlance_Mode = "";
    public String WhiteBlance_GainRed = "";
    public String WhiteBlance_GainBlue = "";
}
