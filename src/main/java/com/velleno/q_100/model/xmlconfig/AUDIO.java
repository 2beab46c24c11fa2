package com.velleno.q_100.model.xmlconfig;

/**
 * 音频配置
 */
public class AUDIO {
    /**
     * 音频输入方式
     */
    public String AudioInMethod = "";
    /**
     * 音频编码方式
     */
    public String AudioInCodec = "";
    /**
     * 音频输入音量
     */
    public String AudioInVolume = "";
    /**
     * 音频输出音量
     */

    public String AudioOutVolume = "";
}
