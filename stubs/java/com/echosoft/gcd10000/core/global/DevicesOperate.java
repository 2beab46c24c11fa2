/*
 * Stand-in for the camera SDK's settings dispatcher (com.echosoft, not served by any registry):
 * holds the listener that device replies go to.
 */
package com.echosoft.gcd10000.core.global;

import com.echosoft.gcd10000.core.ReceiveSettingListener;

public class DevicesOperate {

    private static DevicesOperate instance;

    private ReceiveSettingListener callBack;

    public static synchronized DevicesOperate getInstance() {
        if (instance == null) {
            instance = new DevicesOperate();
        }
        return instance;
    }

    public void setCallBack(ReceiveSettingListener callBack) {
        this.callBack = callBack;
    }

    public ReceiveSettingListener getCallBack() {
        return callBack;
    }
}
