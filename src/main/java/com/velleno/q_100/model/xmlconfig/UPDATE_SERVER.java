package com.velleno.q_100.model.xmlconfig;

/**
 * 升级服务器信息
 */
public class UPDATE_SERVER {
    /**
     * 升级服务器协议类型：ftp,tftp,http等
     */
    public String Protocol = "";
    /**
     * 升级服务器IP地址
     */
    public String HostIP = "";
    /**
     *   升级服务器远程路径
     */
    public String Path = "";
    /**
     *FTP升级方式时需要配置。有效端口取值范围。
     */
    public String Port = "";
    /**
     *FTP升级方式时需要配置。服务器用户名
     */
    public String Username = "";
    /**
     *FTP升级方式时需要配置。服务器密码
     */
    public String Password = "";
}
