/*
 * Stand-in for the camera SDK entity ImageQualityVO (com.echosoft, not served by any registry):
 * the image quality of one channel's video ("0".."6").
 */
package com.echosoft.gcd10000.core.entity;

import java.io.Serializable;

public class ImageQualityVO implements Serializable {

    private final Video video;

    public ImageQualityVO(String quality) {
        video = new Video(quality);
    }

    public Video getVideo() {
        return video;
    }

    public static class Video implements Serializable {
        private final String quality;

        public Video(String quality) {
            this.quality = quality;
        }

        public String getQuality() {
            return quality;
        }
    }
}
