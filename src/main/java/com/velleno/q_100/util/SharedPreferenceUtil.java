package com.velleno.q_100.util;

import android.util.Base64;

import com.velleno.q_100.model.ChannelInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as text in the preferences.
 */
public class SharedPreferenceUtil {

    /**
     * @return the list serialised as Base64 text, null on failure
     */
    public static String listToString(List<ChannelInfo> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ArrayList<ChannelInfo>(list));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogManager.e("SharedPreferenceUtil", "listToString: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the list read back from listToString's text, null when it cannot be read
     */
    @SuppressWarnings("unchecked")
    public static List<ChannelInfo> StringToList(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            List<ChannelInfo> list = (List<ChannelInfo>) in.readObject();
            in.close();
            return list;
        } catch (Exception e) {
            LogManager.e("SharedPreferenceUtil", "StringToList: " + e.getMessage());
            return null;
        }
    }
}
