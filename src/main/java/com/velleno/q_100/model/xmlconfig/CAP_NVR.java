package com.velleno.q_100.model.xmlconfig;

/**
 * Nvr通道能力集
 */
public class CAP_NVR {
    /**
     * 子码流回放支持
     * （1）Support
     * 支持
     * （2）NotSupport
     * 不支持
     */
    public String SubHistoryStreamSupport = "";
}
