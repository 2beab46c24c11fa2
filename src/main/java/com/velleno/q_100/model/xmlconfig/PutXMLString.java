/*
 * Builds the XML bodies of a device's configuration sections, one static method per section, each
 * taking a model object and returning the finished text. Every method fills a fixed template with
 * String.format, using explicit argument indices such as %3$s, so each value's text lands between
 * its tags exactly as given. A few builders add parts that vary: getIrcutXML and getAlarmMoveXml2
 * include elements only when a mode or field calls for them, getExceptionXml picks one of four
 * element names, and getMosaicString and getPeopleXml join a list of regions. The methods share no
 * state and none calls another.
 */
package com.velleno.q_100.model.xmlconfig;

import com.velleno.q_100.model.MOSAIC;

/**
 * Has no fields, so each method's result depends only on its arguments and the methods can be
 * called in any order.
 */
public class PutXMLString {

    /**
     * Fills one Image document with 26 values grouped into Scene, Basic, Color, Exposure and
     * WhiteBlance sections. The indices 1 to 26 follow the argument order, so Color_Mode, the 14th
     * argument, fills %14$s. A new field needs its own index and an argument in that same
     * position, or every later tag shifts.
     */
    public static String getImagePutString(IMAGE imageInfo) {
        // Formatter writes a null argument as the text null for %s, so an unset field is sent as
        // the word null rather than as an empty element.
        return String.format("<Image Version=\"1.0\">\n" +
                        "<ID>%1$s</ID>\n" +
                        "<Scene Version=\"1.0\">\n" +
                        "    <Support>%2$s</Support>\n" +
                        "    <Mode>%3$s</Mode>\n" +
                        "    <LDC>%4$s</LDC>\n" +
                        "    <Fog>%5$s</Fog>\n" +
                        "    <FogValue>%6$s</FogValue>\n" +
                        "    <Corridor>%7$s</Corridor>\n" +
                        "    <Gamma>%8$s</Gamma>\n" +
                        "</Scene>\n" +
                        "<Basic Version=\"1.0\">\n" +
                        "    <powerLineFrequencyMode>%9$s</powerLineFrequencyMode>\n" +
                        "    <NoiseReduce>%10$s</NoiseReduce>\n" +
                        "    <BLC>%11$s</BLC>\n" +
                        "    <WDR>%12$s</WDR>\n" +
                        "    <FlipMode>%13$s</FlipMode>\n" +
                        "</Basic>\n" +
                        "<Color Version=\"1.0\">\n" +
                        "    <Mode>%14$s</Mode>\n" +
                        "    <Brightness>%15$s</Brightness>\n" +
                        "    <Contrast>%16$s</Contrast>\n" +
                        "    <Saturation>%17$s</Saturation>\n" +
                        "    <Hue>%18$s</Hue>\n" +
                        "    <Sharpness>%19$s</Sharpness>\n" +
                        "</Color>\n" +
                        "<Exposure Version=\"1.0\">\n" +
                        "    <IrisType>%20$s</IrisType>\n" +
                        "    <shutter>%21$s</shutter>\n" +
                        "    <Gain>%22$s</Gain>\n" +
                        "    <Shuttermode>%23$s</Shuttermode>\n" +
                        "</Exposure>\n" +
                        "<WhiteBlance Version=\"1.0\">\n" +
                        "    <Mode>%24$s</Mode>\n" +
                        "    <GainRed>%25$s</GainRed>\n" +
                        "    <GainBlue>%26$s</GainBlue>\n" +
                        "</WhiteBlance>\n" +
                        "</Image>",
                imageInfo.ID,
                imageInfo.Scene_Support,
                imageInfo.Scene_Mode,
                imageInfo.Scene_LDC,
                imageInfo.Scene_Fog,
                imageInfo.Scene_FogValue,
                imageInfo.Scene_Corridor,
                imageInfo.Scene_Gamma,
                imageInfo.Basic_powerLineFrequencyMode,
                imageInfo.Basic_NoiseReduce,
                imageInfo.Basic_BLC,
                imageInfo.Basic_WDR,
                imageInfo.Basic_FlipMode,
                imageInfo.Color_Mode,
                imageInfo.Color_Brightness,
                imageInfo.Color_Contrast,
                imageInfo.Color_Saturation,
                imageInfo.Color_Hue,
                imageInfo.Color_Sharpness,
                imageInfo.Exposure_IrisType,
                imageInfo.Exposure_shutter,
                imageInfo.Exposure_Gain,
                imageInfo.Exposure_Shuttermode,
                imageInfo.WhiteBlance_Mode,
                imageInfo.WhiteBlance_GainRed,
                imageInfo.WhiteBlance_GainBlue);
    }

    public static String getIrcutXML(IRCUT ircutInfo) {
        // Extra elements are only sent for the matching mode
        String strOption = "";
        String strOption1 = "";
        // equalsIgnoreCase returns false for a null Mode, so ColorWorkmode is read only when Mode
        // is color in any case. In that case ColorWorkmode must be non-null, because length() is
        // called on it, and an empty value leaves strOption empty.
        if ("color".equalsIgnoreCase(ircutInfo.Mode) && ircutInfo.ColorWorkmode.length() > 0) {
            // The four elements are joined by newlines with no trailing newline, because the text
            // is spliced directly before strOption1 or the closing tag.
            strOption = String.format("<ColorWorkmode>%1$s</ColorWorkmode>\n" +
                    "<CustomBrightness>%2$s</CustomBrightness>\n" +
                    "<CustomStartTime>%3$s</CustomStartTime>\n" +
                    "<CustomStopTime>%4$s</CustomStopTime>",
                    ircutInfo.ColorWorkmode,
                    ircutInfo.CustomBrightness,
                    ircutInfo.CustomStartTime,
                    ircutInfo.CustomStopTime);
        }
        // color and intelligent are different words, so at most one of strOption and strOption1 is
        // non-empty. For example, Mode "Intelligent" with intelligentWorkmode "1" adds only the
        // four intelligent elements.
        if ("intelligent".equalsIgnoreCase(ircutInfo.Mode) && ircutInfo.intelligentWorkmode.length() > 0) {
            strOption1 = String.format("<intelligentWorkmode>%1$s</intelligentWorkmode>\n" +
                    "<intelligentTime>%2$s</intelligentTime>\n" +
                    "<FlickerFrequency>%3$s</FlickerFrequency>\n" +
                    "<intelligentBrigthness>%4$s</intelligentBrigthness>",
                    ircutInfo.intelligentWorkmode,
                    ircutInfo.intelligentTime,
                    ircutInfo.FlickerFrequency,
                    ircutInfo.intelligentBrigthness);
        }
        // The ten fixed elements end with a newline. The optional text and the closing
        // IrCutFillter tag are appended outside the format string, so a % inside those values is
        // never read as a format specifier.
        return String.format("<IrCutFillter Version=\"1.0\">\n" +
                        "<Mode>%1$s</Mode>\n" +
                        "<DayStartTime>%2$s</DayStartTime>\n" +
                        "<DayEndTime>%3$s</DayEndTime>\n" +
                        "<Sensitivity>%4$s</Sensitivity>\n" +
                        "<SwitchTime>%5$s</SwitchTime>\n" +
                        "<IrCutReverse>%6$s</IrCutReverse>\n" +
                        "<ColorLastTime>%7$s</ColorLastTime>\n" +
                        "<ImageMode>%8$s</ImageMode>\n" +
                        "<VariableInfraredThreshold>%9$s</VariableInfraredThreshold>\n" +
                        "<VariableWhiteThreshold>%10$s</VariableWhiteThreshold>\n",
                ircutInfo.Mode,
                ircutInfo.DayStartTime,
                ircutInfo.DayEndTime,
                ircutInfo.Sensitivity,
                ircutInfo.SwitchTime,
                ircutInfo.IrCutReverse,
                ircutInfo.ColorLastTime,
                ircutInfo.ImageMode,
                ircutInfo.VariableInfraredThreshold,
                ircutInfo.VariableWhiteThreshold) +
                strOption + strOption1 + "</IrCutFillter>";
    }

    /**
     * Four audio stream settings, in argument order 1 to 4.
     */
    public static String getAudio(AUDIO audioInfo) {
        return String.format("<AudioStream Version=\"1.0\">\n" +
                        "<AudioInMethod>%1$s</AudioInMethod>\n" +
                        "<AudioInCodec>%2$s</AudioInCodec>\n" +
                        "<AudioInVolume>%3$s</AudioInVolume>\n" +
                        "<AudioOutVolume>%4$s</AudioOutVolume>\n" +
                        "</AudioStream>",
                audioInfo.AudioInMethod,
                audioInfo.AudioInCodec,
                audioInfo.AudioInVolume,
                audioInfo.AudioOutVolume);
    }

    /**
     * The date format, time format and system time, in the order the arguments are passed.
     */
    public static String getTimeXml(TIME timeInfo) {
        return String.format("<Time Version=\"1.0\">\n" +
                        "<DateTimeFormat>%1$s</DateTimeFormat>\n" +
                        "<TimeFormat>%2$s</TimeFormat>\n" +
                        "<SystemTime>%3$s</SystemTime>\n" +
                        "</Time>",
                timeInfo.DateTimeFormat,
                timeInfo.TimeFormat,
                timeInfo.SystemTime);
    }

    /**
     * The NTP switch, server, time zone and sync interval, each written as given.
     */
    public static String getTimeNTPXml(TIME_NTP ntp) {
        return String.format("<NTP Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<ServerName>%2$s</ServerName>\n" +
                        "<TimeZone>%3$s</TimeZone>\n" +
                        "<TimeSyncInterval>%4$s</TimeSyncInterval>\n" +
                        "</NTP>",
                ntp.Enable,
                ntp.ServerName,
                ntp.TimeZone,
                ntp.TimeSyncInterval);
    }

    /**
     * Writes the same Motion document in both branches, with SnapshotMask and RecordMask fixed at
     * 1. The only difference between the branches is whether a Push trigger element is included.
     */
    public static String getAlarmMoveXml2(MOVE motionInofo) {
        StringBuffer regionSb = new StringBuffer();
        if (motionInofo.regionList != null && motionInofo.regionList.size() > 0) {
            for (int i = 0; i < motionInofo.regionList.size(); i++) {
                MOVE.Region region = motionInofo.regionList.get(i);
                regionSb.append(String.format("   <Region Version=\"1.0\">\n" +
                                "   <ID>%1$s</ID>\n" +
                                "   <TopLeftX>%2$s</TopLeftX>\n" +
                                "   <TopLeftY>%3$s</TopLeftY>\n" +
                                "   <BottomRightX>%4$s</BottomRightX>\n" +
                                "   <BottomRightY>%5$s</BottomRightY>\n" +
                                "   </Region>\n",
                        region.ID,
                        region.TopLeftX,
                        region.TopLeftY,
                        region.BottomRightX,
                        region.BottomRightY));
            }
        }

        // A null or empty push goes to the else branch and omits the Push element. For example,
        // push "true" adds Push with Enable true between Record and the closing Trigger tag.
        if (motionInofo.push != null && motionInofo.push.length() > 0) {
            // The Trigger element opened here is closed by the first line of the schedule format
            // below, so the three pieces must be concatenated in this order. Push is placed
            // between them.
            return String.format("<Motion Version=\"1.0\">\n" +
                            "<Enable>%1$s</Enable>\n" +
                            "<Senstive>%2$s</Senstive>\n" +
                            "<Trigger Version=\"1.0\">\n" +
                            "   <Mail Version=\"1.0\">\n" +
                            "   <Enable>%3$s</Enable>\n" +
                            "   </Mail>\n" +
                            "   <Ftp Version=\"1.0\">\n" +
                            "   <Enable>%4$s</Enable>\n" +
                            "   </Ftp>\n" +
                            "   <Snapshot Version=\"1.0\">\n" +
                            "   <Enable>%5$s</Enable>\n" +
                            "<SnapshotMask>1</SnapshotMask>   </Snapshot>\n" +
                            "   <Record Version=\"1.0\">\n" +
                            "   <Enable>%6$s</Enable>\n" +
                            "<RecordMask>1</RecordMask>   </Record>\n",
                    motionInofo.enable,
                    motionInofo.senstive,
                    motionInofo.mail,
                    motionInofo.ftp,
                    motionInofo.snapshot,
                    motionInofo.record) +
                    String.format("<Push Version=\"1.0\">\n" +
                                    "   <Enable>%1$s</Enable>\n" +
                                    "   </Push>\n",
                            motionInofo.push) +
                    String.format("</Trigger>\n" +
                                    "<Schedule Version=\"1.0\">\n" +
                                    "   <AllDay>%1$s</AllDay>\n" +
                                    "   <TimeBlockList Version=\"1.0\">\n" +
                                    "       <TimeBlock_0>%2$s</TimeBlock_0>\n" +
                                    "       <TimeBlock_1>%3$s</TimeBlock_1>\n" +
                                    "       <TimeBlock_2>%4$s</TimeBlock_2>\n" +
                                    "       <TimeBlock_3>%5$s</TimeBlock_3>\n" +
                                    "       <TimeBlock_4>%6$s</TimeBlock_4>\n" +
                                    "       <TimeBlock_5>%7$s</TimeBlock_5>\n" +
                                    "       <TimeBlock_6>%8$s</TimeBlock_6>\n" +
                                    "   </TimeBlockList>\n" +
                                    "</Schedule>\n",
                            motionInofo.allday,
                            motionInofo.timeBlock_0,
                            motionInofo.timeBlock_1,
                            motionInofo.timeBlock_2,
                            motionInofo.timeBlock_3,
                            motionInofo.timeBlock_4,
                            motionInofo.timeBlock_5,
                            motionInofo.timeBlock_6) +
                    "</Motion>";

        } else {
            // Identical to the branch above except that no Push element is written. A change to
            // the shared elements has to be made in both branches.
            return String.format("<Motion Version=\"1.0\">\n" +
                            "<Enable>%1$s</Enable>\n" +
                            "<Senstive>%2$s</Senstive>\n" +
                            "<Trigger Version=\"1.0\">\n" +
                            "   <Mail Version=\"1.0\">\n" +
                            "   <Enable>%3$s</Enable>\n" +
                            "   </Mail>\n" +
                            "   <Ftp Version=\"1.0\">\n" +
                            "   <Enable>%4$s</Enable>\n" +
                            "   </Ftp>\n" +
                            "   <Snapshot Version=\"1.0\">\n" +
                            "   <Enable>%5$s</Enable>\n" +
                            "<SnapshotMask>1</SnapshotMask>   </Snapshot>\n" +
                            "   <Record Version=\"1.0\">\n" +
                            "   <Enable>%6$s</Enable>\n" +
                            "<RecordMask>1</RecordMask>   </Record>\n",
                    motionInofo.enable,
                    motionInofo.senstive,
                    motionInofo.mail,
                    motionInofo.ftp,
                    motionInofo.snapshot,
                    motionInofo.record) +
                    String.format("</Trigger>\n" +
                                    "<Schedule Version=\"1.0\">\n" +
                                    "   <AllDay>%1$s</AllDay>\n" +
                                    "   <TimeBlockList Version=\"1.0\">\n" +
                                    "       <TimeBlock_0>%2$s</TimeBlock_0>\n" +
                                    "       <TimeBlock_1>%3$s</TimeBlock_1>\n" +
                                    "       <TimeBlock_2>%4$s</TimeBlock_2>\n" +
                                    "       <TimeBlock_3>%5$s</TimeBlock_3>\n" +
                                    "       <TimeBlock_4>%6$s</TimeBlock_4>\n" +
                                    "       <TimeBlock_5>%7$s</TimeBlock_5>\n" +
                                    "       <TimeBlock_6>%8$s</TimeBlock_6>\n" +
                                    "   </TimeBlockList>\n" +
                                    "</Schedule>\n",
                            motionInofo.allday,
                            motionInofo.timeBlock_0,
                            motionInofo.timeBlock_1,
                            motionInofo.timeBlock_2,
                            motionInofo.timeBlock_3,
                            motionInofo.timeBlock_4,
                            motionInofo.timeBlock_5,
                            motionInofo.timeBlock_6) +
                    "</Motion>";
        }
    }


    /**
     * Unlike getAlarmMoveXml2, this always writes Push. It adds NotifyAMS and FullScreen with
     * empty Enable elements, a fixed disabled PTZ block and an empty MotionRegionList. It does not
     * write the masks as 1, and it writes no regions.
     */
    public static String getAlarmMoveXml(MOVE motionInfo) {
        // The indices do not follow the template order. BeepAlert is the 8th argument, so its %8$s
        // appears before Mail's %3$s, and AlarmOut and AlarmOutMask use 9 and 10. To reorder tags,
        // move the specifier and leave the argument list as it is.
        String motionXml = String.format("<Motion Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Senstive>%2$s</Senstive>\n" +
                        "<Trigger Version=\"1.0\">\n" +
                        "<NotifyAMS Version=\"1.0\">\n" +
                        "<Enable/>\n" +
                        "</NotifyAMS>\n" +
                        "<BeepAlert Version=\"1.0\">\n" +
                        "<Enable>%8$s</Enable>\n" +
                        "</BeepAlert>" +
                        "<FullScreen Version=\"1.0\">\n" +
                        "<Enable/>\n" +
                        "</FullScreen>" +
                        "<Mail Version=\"1.0\">\n" +
                        "<Enable>%3$s</Enable>\n" +
                        "</Mail>\n" +
                        "<Ftp Version=\"1.0\">\n" +
                        "<Enable>%4$s</Enable>\n" +
                        "</Ftp>\n" +
                        "<Push Version=\"1.0\">\n" +
                        "<Enable>%5$s</Enable>\n" +
                        "</Push>\n" +
                        "<AlarmOut Version=\"1.0\">\n" +
                        "<Enable>%9$s</Enable>\n" +
                        "<AlarmOutMask>%10$s</AlarmOutMask>\n" +
                        "</AlarmOut>" +
                        "<Snapshot Version=\"1.0\">\n" +
                        "<Enable>%6$s</Enable>\n" +
                        "<SnapshotMask/>" +
                        "</Snapshot>\n" +
                        "<Record Version=\"1.0\">\n" +
                        "<Enable>%7$s</Enable>\n" +
                        "<RecordMask/>" +
                        "</Record>\n",
                motionInfo.enable,
                motionInfo.senstive,
                motionInfo.mail,
                motionInfo.ftp,
                motionInfo.push,
                motionInfo.snapshot,
                motionInfo.record,
                motionInfo.BeepAlert,
                motionInfo.AlarmOut,
                motionInfo.AlarmOutMask) +
                "<PTZ Version=\"1.0\">  \n" +
                "<Enable>false</Enable>\n" +
                "<PTZActionList Version=\"1.0\">\n" +
                "<PTZAction Version=\"1.0\">\n" +
                "<ChannelID/>\n" +
                "<ActionName/>\n" +
                "<ActionNum/>\n" +
                "</PTZAction>\n" +
                "</PTZActionList>\n" +
                "</PTZ>" +
                String.format("</Trigger>\n" +
                                "<Schedule Version=\"1.0\">\n" +
                                "   <AllDay>%1$s</AllDay>\n" +
                                "   <TimeBlockList Version=\"1.0\">\n" +
                                "       <TimeBlock_0>%2$s</TimeBlock_0>\n" +
                                "       <TimeBlock_1>%3$s</TimeBlock_1>\n" +
                                "       <TimeBlock_2>%4$s</TimeBlock_2>\n" +
                                "       <TimeBlock_3>%5$s</TimeBlock_3>\n" +
                                "       <TimeBlock_4>%6$s</TimeBlock_4>\n" +
                                "       <TimeBlock_5>%7$s</TimeBlock_5>\n" +
                                "       <TimeBlock_6>%8$s</TimeBlock_6>\n" +
                                "   </TimeBlockList>\n" +
                                "</Schedule>\n",
                        motionInfo.allday,
                        motionInfo.timeBlock_0,
                        motionInfo.timeBlock_1,
                        motionInfo.timeBlock_2,
                        motionInfo.timeBlock_3,
                        motionInfo.timeBlock_4,
                        motionInfo.timeBlock_5,
                        motionInfo.timeBlock_6) +
                "<MotionRegionList Version=\"1.0\">\n" +
                "</MotionRegionList>" +
                "</Motion>";
        // The string is complete here: it contains the trigger, the schedule and the empty region
        // list, closed by Motion.
        return motionXml;
    }


    /**
     * Writes the stream type, the all-day flag and seven time blocks. TimeBlock_0 to TimeBlock_6
     * map to arguments 3 to 9.
     */
    public static String getRecordScheXml(RECORD_SCHEDULE recordScheInfo) {
        return String.format("<RecordSchedule Version=\"1.0\">\n" +
                        "<StreamType>%1$s</StreamType>\n" +
                        "<Schedule Version=\"1.0\">\n" +
                        "<AllDay>%2$s</AllDay>\n" +
                        "<TimeBlockList Version=\"1.0\">\n" +
                        "<TimeBlock_0>%3$s</TimeBlock_0>\n" +
                        "<TimeBlock_1>%4$s</TimeBlock_1>\n" +
                        "<TimeBlock_2>%5$s</TimeBlock_2>\n" +
                        "<TimeBlock_3>%6$s</TimeBlock_3>\n" +
                        "<TimeBlock_4>%7$s</TimeBlock_4>\n" +
                        "<TimeBlock_5>%8$s</TimeBlock_5>\n" +
                        "<TimeBlock_6>%9$s</TimeBlock_6>\n" +
                        "</TimeBlockList>\n" +
                        "</Schedule>\n" +
                        "</RecordSchedule>",
                recordScheInfo.StreamType,
                recordScheInfo.AllDay,
                recordScheInfo.TimeBlock_0,
                recordScheInfo.TimeBlock_1,
                recordScheInfo.TimeBlock_2,
                recordScheInfo.TimeBlock_3,
                recordScheInfo.TimeBlock_4,
                recordScheInfo.TimeBlock_5,
                recordScheInfo.TimeBlock_6);
    }

    // which: 0 = HDD error, 1 = illegal access, 2 = broken line, anything else = HDD full
    public static String getExceptionXml(EXCEPTION exceptionInfo, int which) {
        // The same name is used for both the opening and the closing tag of the inner element, so
        // the two always match within a branch.
        String listElement = "";
        // Every branch uses the same template: NotifyAMS, BeepAlert, a FullScreen fixed at false,
        // and Mail. Only the element name and the three fields read from exceptionInfo change
        // between branches.
        if (which == 0) {
            listElement = "TriggerHddError";
            // The root uses a single-quoted Version attribute while the inner elements use double
            // quotes. XML accepts both forms.
            return "<exception Version='1.0'>" + "<" + listElement +
                    String.format(" Version=\"1.0\">\n" +
                                    "<NotifyAMS Version=\"1.0\">\n" +
                                    "    <Enable>%1$s</Enable>\n" +
                                    "</NotifyAMS>\n" +
                                    "<BeepAlert Version=\"1.0\">\n" +
                                    "    <Enable>%2$s</Enable>\n" +
                                    "</BeepAlert>\n" +
                                    "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                                    "<Mail Version=\"1.0\">\n" +
                                    "    <Enable>%3$s</Enable>\n" +
                                    "</Mail>\n",
                            exceptionInfo.HddError_Notify,
                            exceptionInfo.HddError_BeepAlert,
                            exceptionInfo.HddError_Mail) +
                    "</" + listElement + "></exception>";
        } else if (which == 1) {
            // which 1 reads the IilegalAccess fields and uses that spelling in the element name.
            listElement = "TriggerIilegalAccess";
            return "<exception Version='1.0'>" + "<" + listElement +
                    String.format(" Version=\"1.0\">\n" +
                                    "<NotifyAMS Version=\"1.0\">\n" +
                                    "    <Enable>%1$s</Enable>\n" +
                                    "</NotifyAMS>\n" +
                                    "<BeepAlert Version=\"1.0\">\n" +
                                    "    <Enable>%2$s</Enable>\n" +
                                    "</BeepAlert>\n" +
                                    "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                                    "<Mail Version=\"1.0\">\n" +
                                    "    <Enable>%3$s</Enable>\n" +
                                    "</Mail>\n",
                            exceptionInfo.IilegalAccess_Notify,
                            exceptionInfo.IilegalAccess_BeepAlert,
                            exceptionInfo.IilegalAccess_Mail) +
                    "</" + listElement + "></exception>";
        } else if (which == 2) {
            // which 2 reads the Brokenline fields.
            listElement = "TriggerBrokenline";
            return "<exception Version='1.0'>" + "<" + listElement +
                    String.format(" Version=\"1.0\">\n" +
                                    "<NotifyAMS Version=\"1.0\">\n" +
                                    "    <Enable>%1$s</Enable>\n" +
                                    "</NotifyAMS>\n" +
                                    "<BeepAlert Version=\"1.0\">\n" +
                                    "    <Enable>%2$s</Enable>\n" +
                                    "</BeepAlert>\n" +
                                    "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                                    "<Mail Version=\"1.0\">\n" +
                                    "    <Enable>%3$s</Enable>\n" +
                                    "</Mail>\n",
                            exceptionInfo.Brokenline_Notify,
                            exceptionInfo.Brokenline_BeepAlert,
                            exceptionInfo.Brokenline_Mail) +
                    "</" + listElement + "></exception>";
        } else {
            // Every other value, for example 3 or -1, falls through to the HddFull trigger. An
            // unexpected which is therefore never rejected.
            listElement = "TriggerHddFull";
            return "<exception Version='1.0'>" + "<" + listElement +
                    String.format(" Version=\"1.0\">\n" +
                                    "<NotifyAMS Version=\"1.0\">\n" +
                                    "    <Enable>%1$s</Enable>\n" +
                                    "</NotifyAMS>\n" +
                                    "<BeepAlert Version=\"1.0\">\n" +
                                    "    <Enable>%2$s</Enable>\n" +
                                    "</BeepAlert>\n" +
                                    "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                                    "<Mail Version=\"1.0\">\n" +
                                    "    <Enable>%3$s</Enable>\n" +
                                    "</Mail>\n",
                            exceptionInfo.HddFull_Notify,
                            exceptionInfo.HddFull_BeepAlert,
                            exceptionInfo.HddFull_Mail) +
                    "</" + listElement + "></exception>";
        }
    }


    /**
     * Writes one stream's codec, resolution, frame rate, bitrate settings and key frame interval.
     * It also writes the RTSP URI nested inside a Transport element.
     */
    public static String getStreamXml(STREAMS.StreamConfig stream) {
        return String.format(
                "<StreamConfig Version=\"1.0\">\n" +
                        "<ID>%1$s</ID>\n" +
                        "<StreamType>%2$s</StreamType>\n" +
                        "<VideoCodecType>%3$s</VideoCodecType>\n" +
                        "<ResolutionWidth>%4$s</ResolutionWidth>\n" +
                        "<ResolutionHeigth>%5$s</ResolutionHeigth>\n" +
                        "<FrameRate>%6$s</FrameRate>\n" +
                        "<BitrateType>%7$s</BitrateType>\n" +
                        "<Bitrate>%8$s</Bitrate>\n" +
                        "<FixedQuality>%9$s</FixedQuality>\n" +
                        "<keyFrameInterval>%10$s</keyFrameInterval>\n" +
                        "<Transport Version=\"1.0\">\n" +
                        "<RTSPURI>%11$s</RTSPURI>\n" +
                        "</Transport>\n" +
                        "</StreamConfig>",
                stream.ID,
                stream.StreamType,
                stream.VideoCodecType,
                stream.ResolutionWidth,
                stream.ResolutionHeigth,
                stream.FrameRate,
                stream.BitrateType,
                stream.Bitrate,
                stream.FixedQuality,
                stream.keyFrameInterval,
                stream.Transport_RTSPURI);
    }


    /**
     * Writes twelve RegionX values, index 0 to 11 to arguments 1 to 12. The root has no Version
     * attribute, and the text ends with a newline.
     */
    public static String getMove_RegionsXml(MOVE_REGIONSV2 movereg) {
        return String.format("<MotionRegionListV2>\n" +
                        "<RegionX_0>%1$s</RegionX_0>\n" +
                        "<RegionX_1>%2$s</RegionX_1>\n" +
                        "<RegionX_2>%3$s</RegionX_2>\n" +
                        "<RegionX_3>%4$s</RegionX_3>\n" +
                        "<RegionX_4>%5$s</RegionX_4>\n" +
                        "<RegionX_5>%6$s</RegionX_5>\n" +
                        "<RegionX_6>%7$s</RegionX_6>\n" +
                        "<RegionX_7>%8$s</RegionX_7>\n" +
                        "<RegionX_8>%9$s</RegionX_8>\n" +
                        "<RegionX_9>%10$s</RegionX_9>\n" +
                        "<RegionX_10>%11$s</RegionX_10>\n" +
                        "<RegionX_11>%12$s</RegionX_11>\n" +
                        "</MotionRegionListV2>\n",
                movereg.RegionX_0,
                movereg.RegionX_1,
                movereg.RegionX_2,
                movereg.RegionX_3,
                movereg.RegionX_4,
                movereg.RegionX_5,
                movereg.RegionX_6,
                movereg.RegionX_7,
                movereg.RegionX_8,
                movereg.RegionX_9,
                movereg.RegionX_10,
                movereg.RegionX_11);
    }

    /**
     * Writes both the date-mode and the week-mode start and stop values whatever Mode holds. The
     * device receives all seven elements every time.
     */
    public static String getTimeDSTXml(DST dst) {
        return String.format("<DST Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Mode>%2$s</Mode>\n" +
                        "<TimeDifference>%3$s</TimeDifference>\n" +
                        "<DateModeStart>%4$s</DateModeStart>\n" +
                        "<DateModeStop>%5$s</DateModeStop>\n" +
                        "<WeekModeStart>%6$s</WeekModeStart>\n" +
                        "<WeekModeStop>%7$s</WeekModeStop>\n" +
                        "</DST>",
                dst.Enable,
                dst.Mode,
                dst.TimeDifference,
                dst.DateModeStart,
                dst.DateModeStop,
                dst.WeekModeStart,
                dst.WeekModeStop);
    }

    /**
     * The FTP and SD timed captures each get their own Enable and TimeInterval, filled from
     * arguments 1 and 2 and from 3 and 4.
     */
    public static String getCaptureXml(CAPTURE captureInfo) {
        return String.format("<TimedCaptureConfig Version=\"1.0\">\n" +
                        "<TimedCaptureFTP Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<TimeInterval>%2$s</TimeInterval>\n" +
                        "</TimedCaptureFTP>\n" +
                        "<TimedCaptureSD Version=\"1.0\">\n" +
                        "<Enable>%3$s</Enable>\n" +
                        "<TimeInterval>%4$s</TimeInterval>\n" +
                        "</TimedCaptureSD>\n" +
                        "</TimedCaptureConfig>",
                captureInfo.TimedCaptureFTP_Enable,
                captureInfo.TimedCaptureFTP_TimeInterval,
                captureInfo.TimedCaptureSD_Enable,
                captureInfo.TimedCaptureSD_TimeInterval);
    }

    /**
     * Of all the builders, only this one starts with an XML declaration naming UTF-8.
     */
    public static String getAudioXML(ALARM_AUDIO audio) {
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                        "<AudioAlarm Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Type>%2$s</Type>\n" +
                        "<Delay>%3$s</Delay>\n" +
                        "<Volume>%4$s</Volume>\n" +
                        "</AudioAlarm>",
                audio.Enable,
                audio.Type,
                audio.Delay,
                audio.Volume);
    }

    /**
     * mosaic.list must be non-null, because size() is called on it. An empty list yields an empty
     * MosaicRegionList element.
     */
    public static String getMosaicString(MOSAIC mosaic) {
        String str = "";
        for (int i = 0; i < mosaic.list.size(); i++) {
            MOSAIC.Mosaic_Region region = mosaic.list.get(i);
            // Regions are joined with no newline between them. Each region's ID and corner
            // coordinates fill indices 1 to 5.
            str += String.format("<Region Version=\"1.0\">\n" +
                            "<ID>%1$s</ID>\n" +
                            "<TopLeftX>%2$s</TopLeftX>\n" +
                            "<TopLeftY>%3$s</TopLeftY>\n" +
                            "<BottomRightX>%4$s</BottomRightX>\n" +
                            "<BottomRightY>%5$s</BottomRightY>\n" +
                            "</Region>",
                    region.ID,
                    region.TopLeftX,
                    region.TopLeftY,
                    region.BottomRightX,
                    region.BottomRightY);
        }
        // Only Enable goes through the format. The region text is concatenated afterwards, so its
        // contents are never parsed as format specifiers.
        return String.format("<Mosaic Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<MosaicRegionList Version=\"1.0\">\n", mosaic.Enable) +
                str +
                "</MosaicRegionList>\n" +
                "</Mosaic>";
    }

    /**
     * Assembles PeopleDetect from four separately built pieces in this order: header, trigger,
     * schedule and region list. people.regionList must be non-null.
     */
    public static String getPeopleXml(PEOPLE people) {
        String str = "";
        // Each region is written with its ID and corners and ends in a newline. An empty list
        // leaves the region list element empty.
        for (int i = 0; i < people.regionList.size(); i++) {
            PEOPLE.Region region = people.regionList.get(i);
            str += String.format("<Region Version=\"1.0\">\n" +
                            "<ID>%1$s</ID>\n" +
                            "<TopLeftX>%2$s</TopLeftX>\n" +
                            "<TopLeftY>%3$s</TopLeftY>\n" +
                            "<BottomRightX>%4$s</BottomRightX>\n" +
                            "<BottomRightY>%5$s</BottomRightY>\n" +
                            "</Region>\n",
                    region.ID,
                    region.TopLeftX,
                    region.TopLeftY,
                    region.BottomRightX,
                    region.BottomRightY);
        }
        // Keeps the same argument order and indices as getAlarmMoveXml, so BeepAlert is %8$s and
        // AlarmOutMask is %10$s. NotifyAMS, FullScreen and PTZ are not included here.
        String trigger = String.format("<Trigger Version=\"1.0\">\n" +
                        "<BeepAlert Version=\"1.0\">\n" +
                        "<Enable>%8$s</Enable>\n" +
                        "</BeepAlert>" +
                        "<Mail Version=\"1.0\">\n" +
                        "<Enable>%3$s</Enable>\n" +
                        "</Mail>\n" +
                        "<Ftp Version=\"1.0\">\n" +
                        "<Enable>%4$s</Enable>\n" +
                        "</Ftp>\n" +
                        "<Push Version=\"1.0\">\n" +
                        "<Enable>%5$s</Enable>\n" +
                        "</Push>\n" +
                        "<AlarmOut Version=\"1.0\">\n" +
                        "<Enable>%9$s</Enable>\n" +
                        "<AlarmOutMask>%10$s</AlarmOutMask>\n" +
                        "</AlarmOut>" +
                        "<Snapshot Version=\"1.0\">\n" +
                        "<Enable>%6$s</Enable>\n" +
                        "<SnapshotMask/>" +
                        "</Snapshot>\n" +
                        "<Record Version=\"1.0\">\n" +
                        "<Enable>%7$s</Enable>\n" +
                        "<RecordMask/>" +
                        "</Record>\n" +
                        "</Trigger>\n",
                people.Enable,
                people.Senstive,
                people.Mail,
                people.Ftp,
                people.Push,
                people.Snapshot,
                people.Record,
                people.BeepAlert,
                people.AlarmOut,
                people.AlarmOutMask);
        // Reads the Schedule_ fields, not the plain names used by the motion builders. AllDay is
        // argument 1 and TimeBlock_0 to TimeBlock_6 are arguments 2 to 8.
        String schedule = String.format("<Schedule Version=\"1.0\">\n" +
                        "<AllDay>%1$s</AllDay>\n" +
                        "<TimeBlockList Version=\"1.0\">\n" +
                        "<TimeBlock_0>%2$s</TimeBlock_0>\n" +
                        "<TimeBlock_1>%3$s</TimeBlock_1>\n" +
                        "<TimeBlock_2>%4$s</TimeBlock_2>\n" +
                        "<TimeBlock_3>%5$s</TimeBlock_3>\n" +
                        "<TimeBlock_4>%6$s</TimeBlock_4>\n" +
                        "<TimeBlock_5>%7$s</TimeBlock_5>\n" +
                        "<TimeBlock_6>%8$s</TimeBlock_6>\n" +
                        "</TimeBlockList>\n" +
                        "</Schedule>\n",
                people.Schedule_AllDay,
                people.Schedule_TimeBlock_0,
                people.Schedule_TimeBlock_1,
                people.Schedule_TimeBlock_2,
                people.Schedule_TimeBlock_3,
                people.Schedule_TimeBlock_4,
                people.Schedule_TimeBlock_5,
                people.Schedule_TimeBlock_6);
        // The opening PeopleDetectRegionList tag has no newline, so the first region follows it
        // directly.
        return String.format("<PeopleDetect Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Senstive>%2$s</Senstive>\n",
                people.Enable,
                people.Senstive) +
                trigger +
                schedule +
                "<PeopleDetectRegionList Version=\"1.0\">" +
                str +
                "</PeopleDetectRegionList>\n" +
                "</PeopleDetect>";
    }


    /**
     * The channel's name and time overlays, each with its switch and position.
     */
    public static String getOSDXml(OSD osd) {
        // PosX and PosY use %d, so those fields must hold integer types. A float or String throws
        // IllegalFormatConversionException, while the enable and name values are written as text.
        return String.format("<OSD Version=\"1.0\">\n" +
                        "<DisplayName Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Name>%2$s</Name>\n" +
                        "<PosX>%3$d</PosX>\n" +
                        "<PosY>%4$d</PosY>\n" +
                        "</DisplayName>\n" +
                        "<DisplayTime Version=\"1.0\">\n" +
                        "<Enable>%5$s</Enable>\n" +
                        "<PosX>%6$d</PosX>\n" +
                        "<PosY>%7$d</PosY>\n" +
                        "</DisplayTime>\n" +
                        "</OSD>",
                osd.displayName.enable,
                osd.displayName.name,
                osd.displayName.posX,
                osd.displayName.posY,
                osd.displayTime.enable,
                osd.displayTime.posX,
                osd.displayTime.posY);
    }

    /**
     * The alarm e-mail account, its recipients and the message sent.
     */
    public static String getEmailXml(EMAIL email) {
        // Interval alone uses %d and needs an integer type. SmtpPort uses %s, so it is written as
        // whatever text its value gives, and the password is written as given.
        return String.format("<Email Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<SmtpServer>%2$s</SmtpServer>\n" +
                        "<SmtpPort>%3$s</SmtpPort>\n" +
                        "<SmtpTLS>%4$s</SmtpTLS>\n" +
                        "<SenderAddress>%5$s</SenderAddress>\n" +
                        "<SenderPassword>%6$s</SenderPassword>\n" +
                        "<Receiver1>%7$s</Receiver1>\n" +
                        "<Receiver2>%8$s</Receiver2>\n" +
                        "<Receiver3>%9$s</Receiver3>\n" +
                        "<Topic>%10$s</Topic>\n" +
                        "<Message>%11$s</Message>\n" +
                        "<AttachImage>%12$s</AttachImage>\n" +
                        "<Interval>%13$d</Interval>\n" +
                        "</Email>",
                email.enable,
                email.smtpServer,
                email.smtpPort,
                email.smtpTLS,
                email.senderAdd,
                email.senderPwd,
                email.receiver1,
                email.receiver2,
                email.receiver3,
                email.topic,
                email.message,
                email.img,
                email.interval);
    }

    /**
     * The FTP server the device uploads to; Status is the device's own and is not sent.
     */
    public static String getFTPXml(FTP ftp) {
        // Writes eight values in argument order, with the password and content mask placed as
        // given.
        return String.format("<FTP Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Server>%2$s</Server>\n" +
                        "<Port>%3$s</Port>\n" +
                        "<UserName>%4$s</UserName>\n" +
                        "<Password>%5$s</Password>\n" +
                        "<Mode>%6$s</Mode>\n" +
                        "<File>%7$s</File>\n" +
                        "<ContentMask>%8$s</ContentMask>\n" +
                        "</FTP>",
                ftp.enable,
                ftp.server,
                ftp.port,
                ftp.userName,
                ftp.pwd,
                ftp.mode,
                ftp.file,
                ftp.contentMask);
    }

    /**
     * One network interface: address, DHCP and DNS; the MAC address and DHCP status are the
     * device's own and are not sent.
     */
    public static String getIPAddressXml(IPADDRESS ip) {
        // Writes the interface ID, the IPv4 address block, the DHCP switch and two DNS servers.
        // Indices 1 to 9 follow the argument order.
        return String.format("<NetworkInterface Version=\"1.0\">\n" +
                        "<ID>%1$s</ID>\n" +
                        "<IPAddress Version=\"1.0\">\n" +
                        "<ipVersion>%2$s</ipVersion>\n" +
                        "<ipAddress>%3$s</ipAddress>\n" +
                        "<SubnetMask>%4$s</SubnetMask>\n" +
                        "<Gateway>%5$s</Gateway>\n" +
                        "</IPAddress>\n" +
                        "<DHCP Version=\"1.0\">\n" +
                        "<Enable>%6$s</Enable>\n" +
                        "</DHCP>\n" +
                        "<DNS Version=\"1.0\">\n" +
                        "<Enable>%7$s</Enable>\n" +
                        "<PrimaryDNS>%8$s</PrimaryDNS>\n" +
                        "<SecondaryDNS>%9$s</SecondaryDNS>\n" +
                        "</DNS>\n" +
                        "</NetworkInterface>",
                ip.ID,
                ip.ipVersion,
                ip.ipAddress,
                ip.SubnetMask,
                ip.Gateway,
                ip.DHCP_Enable,
                ip.DNS_Enable,
                ip.DNS_PrimaryDNS,
                ip.DNS_SecondaryDNS);
    }

    /**
     * A device user's new login password.
     */
    public static String getUserXml(String userName, String password) {
        // Both strings are inserted as they are. A null for either one is written as the text
        // null.
        return String.format("<User Version=\"1.0\">\n" +
                        "<UserName>%1$s</UserName>\n" +
                        "<Password>%2$s</Password>\n" +
                        "</User>",
                userName,
                password);
    }
}
