/*
 * Holds human-shape detection settings. Enable is the only boolean; each action, the sensitivity
 * and the schedule are strings, with Schedule_AllDay starting as "false" and the rest starting
 * empty. regionList starts as an empty ArrayList, not null, so code can add regions or loop over
 * it without first checking for null.
 */
package com.velleno.q_100.model.xmlconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 人形检测
 */
public class PEOPLE {
    /**
     * 使能，布尔值
     */
    public boolean Enable = false;
    /**
     * 灵敏度 0-255
     */
    public String Senstive = "";
    /**
     * 声音告警
     */
    public String BeepAlert = "";
    /**
     * 邮件
     */
    public String Mail = "";
    /**
     * ftp
     */
    public String Ftp = "";
    /**
     * 推送
     */
    public String Push = "";
    /**
     * 报警输出
     */
    public String AlarmOut = "";
    /**
     * 抓拍
     */
    public String Snapshot = "";
    /**
     * 录像
     */
    public String Record = "";
    /**
     * 开关量输出使能掩码，如该字段值为"1,0,0,0"，代表使能信道0的开关量报警，其他三路信道不参与开关量报警。
     */
    public String AlarmOutMask = "";
    /**
     * true /false
     */
    public String Schedule_AllDay = "false";
    /**
     * List
     *（String）取值范围
     *  0
     *  0：格式转换错误
     *  1：有效,建议配置
     */
    public String Schedule_TimeBlock_0 = "";
    /**
     * Schedule blocks 1 to 6 follow Schedule_TimeBlock_0 as seven slots indexed 0 to 6, each
     * starting empty.
     */
    public String Schedule_TimeBlock_1 = "";
    public String Schedule_TimeBlock_2 = "";
    public String Schedule_TimeBlock_3 = "";
    public String Schedule_TimeBlock_4 = "";
    public String Schedule_TimeBlock_5 = "";
    public String Schedule_TimeBlock_6 = "";
    /**
     * 区域坐标
     */
    public List<Region> regionList =new ArrayList<>();


    /**
     * Region fields have no initializers, so each coordinate is null until set, even though the
     * list holding them exists.
     */
    public static class Region {
        public String ID;
        public String TopLeftX;
        public String TopLeftY;
        public String BottomRightX;
        public String BottomRightY;
    }
}
