package com.velleno.q_100.model.xmlconfig;

import java.io.Serializable;

/**
 * 升级状态
 */
public class UPDATE_STATUS implements Serializable {
    /**
     * 升级状态: 0  默认值(上电)
     * 1  拷贝升级包
     * 2  解压升级包
     * 3  升级中
     * 4  升级成功
     * 5  升级异常
     */
    public String Status = "";
    /**
     * 固件包大小
     */
    public String TotalSize = "";
    /**
     * 已写入固件大小。
     */
    public String SentSize = "";
    /**
     * 升级失败原因,数字0(表示成功)与描述一一对应。
     */
    public String Passport = "";
}
