/*
 * Stand-in for the camera SDK's LAN device search (com.echosoft, not served by any registry):
 * "finds" the online stand-in cameras (StandInCamera) and reports each to the handler as
 * what = 18 with a JSON {"ip","DID"}; the search ends after the search time or stopShaking().
 */
package com.echosoft.gcd10000.core.shake;

import android.os.Handler;

import com.echosoft.gcd10000.core.global.StandInCamera;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ShakeManager {

    public static final int SEARCH_RESULT = 18;

    private static ShakeManager instance;

    private Handler handler;
    private int searchTime = 10000;
    private volatile boolean shaking;

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSearchTime(int ms) {
        this.searchTime = ms;
    }

    public boolean isShaking() {
        return shaking;
    }

    public void stopShaking() {
        shaking = false;
    }

    public void shaking() {
        if (shaking) return;
        shaking = true;
        final Handler h = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + searchTime;
                List<StandInCamera> cameras = StandInCamera.all();
                for (int i = 0; i < cameras.size() && shaking && System.currentTimeMillis() < end; i++) {
                    StandInCamera camera = cameras.get(i);
                    if (!camera.isOnline() || h == null) continue;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ip", "192.168.1." + (100 + i));
                        json.put("DID", camera.id);
                        h.obtainMessage(SEARCH_RESULT, json.toString()).sendToTarget();
                    } catch (JSONException ignored) {
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                shaking = false;
            }
        }, "ShakeManager").start();
    }
}
