/*
 * Holds the on-screen name and time overlays as two nested objects that start null.
 */
package com.velleno.q_100.model.xmlconfig;

/**
 * OSD
 */
public class OSD {
    public DisplayName displayName;
    public DisplayTime displayTime;

    public static class DisplayName {
        public String enable;
        public String name;
        public int posX;
        public int posY;
    }

    public static class DisplayTime {
        public String enable;
        public int posX;
        public int posY;
    }

    @Override
    public String toString() {
        // displayName and displayTime must both be set first; fields join with colons, so name
        // enabled "1" "Cam" at 10,20 and time "1" at 0,0 gives "1:Cam:10:20:1:0:0".
        return displayName.enable + ":" + displayName.name
                + ":" + displayName.posX + ":" + displayName.posY
                + ":" + displayTime.enable + ":"
                + displayTime.posX + ":" + displayTime.posY;
    }
}
