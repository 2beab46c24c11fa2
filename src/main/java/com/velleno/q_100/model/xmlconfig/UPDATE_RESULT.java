package com.velleno.q_100.model.xmlconfig;

import java.io.Serializable;

/**
 * 升级结果。
 */
public class UPDATE_RESULT implements Serializable{
    /**
     * 升级结果1失败、0成功
     */
    public String Status = "";
    /**
     *1升级错误信息端口。
     */
    public String Passport = "";
    /**
     *1升级固件名称。
     */
    public String FirmwareName = "";
}
