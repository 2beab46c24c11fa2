package com.velleno.q_100.model.xmlconfig;

/**
 * 时间参数
 */
public class TIME {

    /**
     * Unlike most classes here, these three fields have no default and start null.
     */
    public String DateTimeFormat;
    //时间设置格式	时间格式
    public String SystemTime;
    //系统时间	格式：2017-02-01T12:00:00
    public String TimeFormat;


}
