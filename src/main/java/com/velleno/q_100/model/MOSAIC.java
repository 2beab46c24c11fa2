/*
 * Carries the privacy-mask settings as text: an enable value plus a list of rectangles, each with
 * an id and its top-left and bottom-right corner coordinates.
 */
package com.velleno.q_100.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私遮挡
 */
public class MOSAIC {
    /**
     * 使能
     */
    public String Enable = "";
    /**
     * 遮挡区域
     */
    public List<Mosaic_Region> list = new ArrayList<>();

    public static class Mosaic_Region {
        public String ID = "";
        public String TopLeftX = "";
        public String TopLeftY = "";
        public String BottomRightX = "";
        public String BottomRightY = "";
    }
}
