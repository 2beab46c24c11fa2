/*
 * Holds a recording schedule for one stream type: an all-day flag and seven time blocks, all
 * strings.
 */
package com.velleno.q_100.model.xmlconfig;

/**
 * 录像设置
 */
public class RECORD_SCHEDULE {
    /**
     * 码流类型：main 主码流，sec 次码流，sub 子码流
     */
    public String StreamType = "";
    /**
     * 是否全天录像
     */
    public String AllDay = "";
    /**
     * Seven blocks indexed 0 to 6, each an empty string at first.
     */
    public String TimeBlock_0 = "";
    public String TimeBlock_1 = "";
    public String TimeBlock_2 = "";
    public String TimeBlock_3 = "";
    public String TimeBlock_4 = "";
    public String TimeBlock_5 = "";
    public String TimeBlock_6 = "";
}
