/*
 * Loads /System/Exception, shows its twelve notify, beep and mail flags as a 4×3 checkbox grid,
 * and saves them with a chain of four PUTs. onClick copies the grid into the parsed EXCEPTION
 * object and sends the PUT for event 0. onResponse sends the next event's PUT each time the device
 * answers this path with status "0", until saving reaches 3. The final answer, or any failing one,
 * goes on to the base class handler. The row order of BOX_IDS, of the values array in onReply and
 * of the box calls in onClick is the same, so grid cell [i][j] always means the same event and
 * action.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.EXCEPTION;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

/**
 * What the device does on a disk error, an illegal access, a broken network line and a full disk:
 * notify the app, beep, send a mail. Saving sends one PUT per event (getExceptionXml's "which"
 * 0..3), the next after the previous one succeeded.
 */
public class DeviceExceptionFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    private static final String EXCEPTION_PATH = "/System/Exception";
    /**
     * Per event (rows: HDD error, illegal access, broken line, HDD full): notify, beep, mail.
     */
    private static final int[][] BOX_IDS = {
            {R.id.dev_exc_hdderror_notify, R.id.dev_exc_hdderror_beep, R.id.dev_exc_hdderror_mail},
            {R.id.dev_exc_access_notify, R.id.dev_exc_access_beep, R.id.dev_exc_access_mail},
            {R.id.dev_exc_broken_notify, R.id.dev_exc_broken_beep, R.id.dev_exc_broken_mail},
            {R.id.dev_exc_hddfull_notify, R.id.dev_exc_hddfull_beep, R.id.dev_exc_hddfull_mail}};
    /**
     * Sized 4×3 to match BOX_IDS; initView fills every cell before onReply or onClick read them.
     */
    private final CheckBox[][] boxes = new CheckBox[4][3];
    private Button btnSave;
    /**
     * Null until the first reply is parsed; the save button does nothing while it is null.
     */
    private EXCEPTION exception;
    /**
     * The event whose PUT is awaited.
     */
    private int saving;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_exception, container, false);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                boxes[i][j] = (CheckBox) view.findViewById(BOX_IDS[i][j]);
            }
        }
        btnSave = (Button) view.findViewById(R.id.dev_exc_save);
        return view;
    }

    @Override
    protected void initData() {
        btnSave.setOnClickListener(this);
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + EXCEPTION_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // This page matches a lower-case "exception" root, as a substring.
        if (root.contains("exception")) {
            dismissDialog();
            exception = XmlUtils.parseException(xml);
            // Rows and columns follow BOX_IDS, so values[i][j] is the value for boxes[i][j].
            String[][] values = {
                    {exception.HddError_Notify, exception.HddError_BeepAlert, exception.HddError_Mail},
                    {exception.IilegalAccess_Notify, exception.IilegalAccess_BeepAlert, exception.IilegalAccess_Mail},
                    {exception.Brokenline_Notify, exception.Brokenline_BeepAlert, exception.Brokenline_Mail},
                    {exception.HddFull_Notify, exception.HddFull_BeepAlert, exception.HddFull_Mail}};
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    // Only the exact text "true" checks a box; "TRUE", "1" or null leave it
                    // unchecked.
                    boxes[i][j].setChecked("true".equals(values[i][j]));
                }
            }
        }
    }

    /**
     * Gives the text form of the box at row i (event) and column j (notify, beep, mail), e.g.
     * box(2, 2) is the broken-line mail flag.
     */
    private String box(int i, int j) {
        return boxes[i][j].isChecked() ? "true" : "false";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_exc_save && exception != null) {
            exception.HddError_Notify = box(0, 0);
            exception.HddError_BeepAlert = box(0, 1);
            exception.HddError_Mail = box(0, 2);
            exception.IilegalAccess_Notify = box(1, 0);
            exception.IilegalAccess_BeepAlert = box(1, 1);
            exception.IilegalAccess_Mail = box(1, 2);
            exception.Brokenline_Notify = box(2, 0);
            exception.Brokenline_BeepAlert = box(2, 1);
            exception.Brokenline_Mail = box(2, 2);
            exception.HddFull_Notify = box(3, 0);
            exception.HddFull_BeepAlert = box(3, 1);
            exception.HddFull_Mail = box(3, 2);
            // The chain always starts from event 0; onResponse advances saving from here.
            saving = 0;
            put(EXCEPTION_PATH, PutXMLString.getExceptionXml(exception, saving));
        }
    }

    @Override
    protected void onResponse(RESPONSESTATUS status) {
        // Answers for other paths are dropped here, and are not passed to the base class either.
        if (!status.requestURL.contains(EXCEPTION_PATH)) {
            return;
        }
        // Trace: the click sends which=0. Each "0" answer raises saving to 1, 2, then 3 and sends
        // that event. The answer to which=3 finds saving==3 and goes to super. A non-"0" status at
        // any step also goes to super, and the later events are never sent.
        if ("0".equals(status.statusCode) && saving < 3) {
            saving++;
            put(EXCEPTION_PATH, PutXMLString.getExceptionXml(exception, saving));
        } else {
            super.onResponse(status);
        }
    }
}
