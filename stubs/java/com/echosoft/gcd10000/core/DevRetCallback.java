/*
 * Stand-in for the camera SDK's result callbacks (com.echosoft, not served by any registry).
 */
package com.echosoft.gcd10000.core;

import com.echosoft.gcd10000.core.entity.RecordListVO;

import java.util.List;

public class DevRetCallback {

    public interface GetRecordInfoByDayListener {
        void onSuccess(List<RecordListVO> list);

        void onFail();
    }
}
