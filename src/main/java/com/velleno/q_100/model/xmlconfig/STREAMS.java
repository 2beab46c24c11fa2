/*
 * Holds a device's stream information: capList and codecList start null, and three constants name
 * the stream types. The nested Capability, CodecCapability and StreamConfig classes hold string
 * fields with no initializers, so each is null until set, and each toString prints labelled values
 * for logging.
 */
package com.velleno.q_100.model.xmlconfig;

import java.util.List;
import java.util.Map;

/**
 * 获取码流配置信息
 */
public class STREAMS {
    /**
     * A list of maps, each key leading to a list of Capability entries; both lists stay null until
     * assigned, so check before iterating.
     */
    public List<Map<String, List<Capability>>> capList = null;//视频能力集
    public List<CodecCapability> codecList = null;//视频编码能力集
    /**
     * Stream type names as strings; compare with equals, not ==, when matching values read into
     * StreamType.
     */
    public static final String STREAM_MAIN = "main";
    public static final String STREAM_SEC = "sec";
    public static final String STREAM_SUB = "sub";

    public static class Capability {
        public String ID;
        public String ResolutionWidth;//分辨率
        public String ResolutionHeigth;//分辨率
        public String MaxFrameRate;//最大帧率

        @Override
        public String toString() {
            // Labels run straight into the previous value and Height has no colon: ID "1", 1920,
            // 1080, rate "25" gives "ID:1Width:1920Height1080MaxRate:25".
            return "ID:" + ID + "Width:" + ResolutionWidth + "Height" + ResolutionHeigth + "MaxRate:" + MaxFrameRate;
        }
    }

    //视频编码能力集
    public static class CodecCapability {
        public String ID;
        public String Codec;

        @Override
        public String toString() {
            // ID "0" with Codec "X" gives "ID:0Codec:X"; an unset field prints as "null".
            return "ID:" + ID + "Codec:" + Codec;
        }
    }

    /**
     * Holds one stream's full settings, all strings, so frame rate, bitrate and key frame interval
     * must be parsed by the reader.
     */
    public static class StreamConfig {
        public String ID;//ID
        public String StreamType; // 码流类型
        public String VideoCodecType;//码流编码类型
        public String ResolutionWidth;//分辨率width
        public String ResolutionHeigth;//分辨率height
        public String FrameRate;//帧率
        public String BitrateType;//位流编码类型
        public String Bitrate;//码率
        public String FixedQuality;//固定画质
        public String keyFrameInterval;// 关键帧间隔
        public String Transport;//传输协议
        public String Transport_RTSPURI;//RTSP地址

        @Override
        public String toString() {
            // Joins labels and values with no separators, so the output is only for reading; an
            // unset field appears as "null".
            return "ID:" + ID
                    + "StreamType:" + StreamType
                    + "VideoCodecType:" + VideoCodecType
                    + "ResolutionWidth:" + ResolutionWidth
                    + "ResolutionHeigth:" + ResolutionHeigth
                    + "FrameRate:" + FrameRate
                    + "BitrateType:" + BitrateType
                    + "Bitrate:" + Bitrate
                    + "FixedQuality:" + FixedQuality
                    + "keyFrameInterval:" + keyFrameInterval
                    + "Transport:" + Transport
                    + "Transport_RTSPURI:" + Transport_RTSPURI;
        }
    }


}
