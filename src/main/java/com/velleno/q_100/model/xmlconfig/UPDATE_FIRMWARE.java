package com.velleno.q_100.model.xmlconfig;

import java.io.Serializable;

/**
 * 升级固件信息
 */
public class UPDATE_FIRMWARE implements Serializable {
    /**
     * 固件名称,长度小于256
     */
    public String Name = "";
    /**
     * 描述信息, 长度小于1024
     */
    public String Desc = "";
    /**
     * 版本号
     */
    public String Version = "";
    /**
     * 升级包文件大小
     */
    public String TotalSize = "";
    /**
     * 英文
     */
    public String langEn = "";
    /**
     * 中文
     */
    public String langCn = "";
}
