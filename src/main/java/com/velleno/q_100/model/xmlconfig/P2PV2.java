package com.velleno.q_100.model.xmlconfig;

/**
 * p2p
 */
public class P2PV2 {
    /**
     * 用户
     */
    public String id = "";
    /**
     *云uid
     */
    public String uuid = "";
    /**
     * 区域
     */
    public String SubKey = "";
}
