package com.velleno.q_100.model.xmlconfig;

/**
 * move区域
 */
public class MOVE_REGIONSV2 {
    /**
     * 默认区域一(固定区域，默认无区域)
     */
    public String RegionX_0 = "";
    /**
     * 默认区域二
     */
    public String RegionX_1 = "";
    /**
     * 默认区域三
     */
    public String RegionX_2 = "";
    /**
     * 默认区域四
     */
    public String RegionX_3 = "";
    /**
     * 默认区域五
     */
    public String RegionX_4 = "";
    /**
     * 默认区域六
     */
    public String RegionX_5 = "";
    /**
     * 默认区域七
     */
    public String RegionX_6 = "";
    /**
     * 默认区域八
     */
    public String RegionX_7 = "";
    /**
     * 默认区域九
     */
    public String RegionX_8 = "";
    /**
     * 默认区域十(固定区域，默认全屏)
     */
    public String RegionX_9 = "";
    /**
     * 默认区域十一(固定区域，默认无区域)
     */
    public String RegionX_10 = "";
    /**
     * 默认区域十二(固定区域，默认无区域)
     */
    public String RegionX_11 = "";
}
