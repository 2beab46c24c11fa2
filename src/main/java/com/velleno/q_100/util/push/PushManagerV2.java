package com.velleno.q_100.util.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.util.LogManager;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 推送服务器：订阅/取消订阅
 * Subscribes a device's alarms for DPS_token at the push server (gateway AG_Name), or removes
 * that subscription, and reports to the handler: SubDeviceActivity.NET_SUCCESS with sub_token,
 * sub_did and sub_subKey, or NET_ERROR.
 */
public class PushManagerV2 {

    private static PushManagerV2 instance;

    public String DPS_token = "";
    public String AG_Name = "DPS";

    public static synchronized PushManagerV2 getInstance() {
        if (instance == null) {
            instance = new PushManagerV2();
        }
        return instance;
    }

    /**
     * Blocking: call off the UI thread.
     */
    public void subOrUnSub(Handler handler, String did, boolean sub) {
        String token = DPS_token;
        Message msg = handler.obtainMessage(SubDeviceActivity.NET_ERROR);
        try {
            JSONObject json = new JSONObject(PushManagerV3.post(sub ? "sub" : "unsub",
                    "token=" + URLEncoder.encode(token, "UTF-8") + "&did=" + URLEncoder.encode(did, "UTF-8")
                            + "&ag=" + URLEncoder.encode(AG_Name, "UTF-8")));
            if (json.optInt("ret", -1) == 0) {
                Bundle data = new Bundle();
                data.putString("sub_token", token);
                data.putString("sub_did", did);
                data.putString("sub_subKey", json.optString("subKey"));
                msg.what = SubDeviceActivity.NET_SUCCESS;
                msg.setData(data);
            }
        } catch (Exception e) {
            LogManager.e("PushManagerV2", (sub ? "sub " : "unsub ") + did + ": " + e);
        }
        handler.sendMessage(msg);
    }
}
