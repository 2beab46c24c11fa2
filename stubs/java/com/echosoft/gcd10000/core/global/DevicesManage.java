/*
 * Stand-in for the camera SDK's device facade (com.echosoft, not served by any registry).
 */
package com.echosoft.gcd10000.core.global;

import com.echosoft.gcd10000.core.SettingListenerByProcotol;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DevicesManage {

    private static DevicesManage instance;

    public ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private boolean initialized;
    private SettingListenerByProcotol protocolListener;

    public static synchronized DevicesManage getInstance() {
        if (instance == null) {
            instance = new DevicesManage();
        }
        return instance;
    }

    public void initAll() {
        initialized = true;
    }

    public void deinitAll() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setCallBackByProtocol(SettingListenerByProcotol listener) {
        this.protocolListener = listener;
    }
}
