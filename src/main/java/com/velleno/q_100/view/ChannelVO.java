/*
 * Serializable record pairing a did string with a size and a list of channel numbers; equality and
 * hash use only did, so objects with the same non-null did count as duplicates.
 */
package com.velleno.q_100.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelVO implements Serializable {
    public String did;
    public int size;
    public List<Integer> channels = new ArrayList<Integer>();
    public boolean isMask = false;//管理模式下是否被选中

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChannelVO)) return false;
        ChannelVO vo = (ChannelVO) obj;
        return vo.did != null && vo.did.equals(this.did);
    }

    @Override
    public int hashCode() {
        return did == null ? 0 : did.hashCode();
    }
}
