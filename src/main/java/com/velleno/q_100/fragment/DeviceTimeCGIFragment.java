/*
 * Reads and edits the device clock, which is spread over three XML documents: time, NTP and DST.
 * load clears the three models and sends three GETs at once. onReply tells the replies apart by
 * their root, fills the widgets and closes the dialog once all three models are set. The sync
 * button replaces the shown time with the phone's time. Save copies every widget back into the
 * models and PUTs the time, and onResponse then chains the NTP and DST PUTs, each one only after
 * the one before it reports status "0".
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.DST;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.model.xmlconfig.TIME;
import com.velleno.q_100.model.xmlconfig.TIME_NTP;
import com.velleno.q_100.util.XmlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device clock: its time (set from the phone), date and time formats, NTP synchronisation and
 * daylight saving time. Time, NTP and DST are three documents; saving PUTs them one after the
 * other, each after the previous one succeeded.
 */
public class DeviceTimeCGIFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    private static final String TIME_PATH = "/System/Time";
    private static final String NTP_PATH = "/System/Time/NTP";
    private static final String DST_PATH = "/System/Time/DST";
    /**
     * A local date and time with a literal T between them and no zone, used both for the phone's
     * time and to parse the shown time.
     */
    private static final String SYSTEM_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private TextView tvSystemTime;
    private Button btnSync;
    private Spinner spDateFormat;
    private Spinner spTimeFormat;
    private Switch switchNtp;
    private EditText etNtpServer;
    private EditText etTimeZone;
    private EditText etNtpInterval;
    private Switch switchDst;
    private Spinner spDstMode;
    private EditText etDstDifference;
    private EditText etDstStart;
    private EditText etDstStop;
    private Button btnSave;
    /**
     * Each model is null until its GET reply has been parsed, and save refuses to run while any of
     * them is null.
     */
    private TIME time;
    private TIME_NTP ntp;
    private DST dst;
    /**
     * elapsedRealtime when tvSystemTime was last set; this clock keeps counting during sleep and
     * is not moved by wall-clock changes, so it measures how long the time has been shown.
     */
    private long systemTimeShownAt;
    /**
     * Save maps a spinner position back into these lists by index, so each spinner must list its
     * items in the same order.
     */
    private final List<String> dateFormats = new ArrayList<>(Arrays.asList("YYYY-MM-DD", "MM-DD-YYYY", "DD-MM-YYYY"));
    private final List<String> timeFormats = new ArrayList<>(Arrays.asList("24", "12"));
    private final List<String> dstModes = new ArrayList<>(Arrays.asList("DateMode", "WeekMode"));

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_time, container, false);
        tvSystemTime = (TextView) view.findViewById(R.id.dev_time_system_tv);
        btnSync = (Button) view.findViewById(R.id.dev_time_sync);
        spDateFormat = (Spinner) view.findViewById(R.id.dev_time_date_format_sp);
        spTimeFormat = (Spinner) view.findViewById(R.id.dev_time_time_format_sp);
        switchNtp = (Switch) view.findViewById(R.id.dev_time_ntp_switch);
        etNtpServer = (EditText) view.findViewById(R.id.dev_time_ntp_server);
        etTimeZone = (EditText) view.findViewById(R.id.dev_time_zone);
        etNtpInterval = (EditText) view.findViewById(R.id.dev_time_ntp_interval);
        switchDst = (Switch) view.findViewById(R.id.dev_time_dst_switch);
        spDstMode = (Spinner) view.findViewById(R.id.dev_time_dst_mode_sp);
        etDstDifference = (EditText) view.findViewById(R.id.dev_time_dst_difference);
        etDstStart = (EditText) view.findViewById(R.id.dev_time_dst_start);
        etDstStop = (EditText) view.findViewById(R.id.dev_time_dst_stop);
        btnSave = (Button) view.findViewById(R.id.dev_time_save);
        return view;
    }

    @Override
    protected void initData() {
        btnSync.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        initDevice();
        load();
    }

    /**
     * The three GETs go out together; the dialog closes when all three have come.
     */
    @Override
    protected void load() {
        // The models are cleared so the dialog waits for three fresh replies and save stays
        // blocked until then.
        time = null;
        ntp = null;
        dst = null;
        send("GET " + TIME_PATH);
        send("GET " + NTP_PATH);
        send("GET " + DST_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // NTP and DST are tested before Time, so a root that contains both "NTP" and "Time" is
        // handled as NTP rather than as the time document.
        if (root.contains("NTP")) {
            ntp = XmlUtils.parseNTP(xml);
            // Any Enable other than "true" in any letter case, null included, leaves the switch
            // unchecked.
            switchNtp.setChecked("true".equalsIgnoreCase(ntp.Enable));
            etNtpServer.setText(ntp.ServerName);
            etTimeZone.setText(ntp.TimeZone);
            etNtpInterval.setText(ntp.TimeSyncInterval);
        } else if (root.contains("DST")) {
            dst = XmlUtils.parseDST(xml);
            switchDst.setChecked("true".equalsIgnoreCase(dst.Enable));
            fillSpinner(spDstMode, dstModes, dst.Mode);
            etDstDifference.setText(dst.TimeDifference);
            // Only the active mode's start and stop are shown; the other mode's values stay in dst
            // and are sent back as they were loaded.
            boolean weekMode = "WeekMode".equals(dst.Mode);
            etDstStart.setText(weekMode ? dst.WeekModeStart : dst.DateModeStart);
            etDstStop.setText(weekMode ? dst.WeekModeStop : dst.DateModeStop);
        } else if (root.contains("Time")) {
            time = XmlUtils.parseTime(xml);
            tvSystemTime.setText(time.SystemTime);
            // Saved so that save can add the time that has passed since this value was shown.
            systemTimeShownAt = SystemClock.elapsedRealtime();
            fillSpinner(spDateFormat, dateFormats, time.DateTimeFormat);
            fillSpinner(spTimeFormat, timeFormats, time.TimeFormat);
        }
        // This is checked after every reply, so the dialog closes on whichever of the three
        // replies arrives last.
        if (time != null && ntp != null && dst != null) {
            dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_time_sync:
                // The phone's time, sent with the next save.
                tvSystemTime.setText(new SimpleDateFormat(SYSTEM_TIME_FORMAT, Locale.US).format(new Date()));
                // Restarting the elapsed count means the phone's time is also advanced by the
                // delay until save.
                systemTimeShownAt = SystemClock.elapsedRealtime();
                break;
            case R.id.dev_time_save:
                // Nothing is saved until all three documents have loaded, because each PUT sends a
                // whole model back.
                if (time == null || ntp == null || dst == null) {
                    return;
                }
                // For example, if 10:00:00 was shown 90 seconds before save, 10:01:30 is sent.
                time.SystemTime = currentSystemTime();
                time.DateTimeFormat = dateFormats.get(spDateFormat.getSelectedItemPosition());
                time.TimeFormat = timeFormats.get(spTimeFormat.getSelectedItemPosition());
                // The switches are stored as the strings "true" and "false", the same form the
                // reply is read in.
                ntp.Enable = switchNtp.isChecked() ? "true" : "false";
                ntp.ServerName = etNtpServer.getText().toString().trim();
                ntp.TimeZone = etTimeZone.getText().toString().trim();
                ntp.TimeSyncInterval = etNtpInterval.getText().toString().trim();
                dst.Enable = switchDst.isChecked() ? "true" : "false";
                dst.Mode = dstModes.get(spDstMode.getSelectedItemPosition());
                dst.TimeDifference = etDstDifference.getText().toString().trim();
                // The two text fields are stored under the mode chosen in the spinner; the other
                // mode's pair keeps its loaded values.
                if ("WeekMode".equals(dst.Mode)) {
                    dst.WeekModeStart = etDstStart.getText().toString().trim();
                    dst.WeekModeStop = etDstStop.getText().toString().trim();
                } else {
                    dst.DateModeStart = etDstStart.getText().toString().trim();
                    dst.DateModeStop = etDstStop.getText().toString().trim();
                }
                // Only the time document is sent here; NTP and DST follow from onResponse.
                put(TIME_PATH, PutXMLString.getTimeXml(time));
                break;
            default:
                break;
        }
    }

    /**
     * The shown time advanced by the time passed since it was shown.
     */
    private String currentSystemTime() {
        String shown = tvSystemTime.getText().toString();
        // Locale.US keeps the digits and the parsing independent of the phone's language.
        SimpleDateFormat format = new SimpleDateFormat(SYSTEM_TIME_FORMAT, Locale.US);
        try {
            Date date = format.parse(shown);
            // The shown time is parsed in the default zone and formatted back in the same zone;
            // for example, shown at elapsed 5,000 ms and saved at 95,000 ms, 90,000 ms is added.
            return format.format(new Date(date.getTime() + SystemClock.elapsedRealtime() - systemTimeShownAt));
        } catch (ParseException e) {
            // Text that is not in this format is sent back exactly as shown, without being
            // advanced.
            return shown;
        }
    }

    /**
     * Time, then NTP, then DST; the toast tells the first failure or the last success.
     */
    @Override
    protected void onResponse(RESPONSESTATUS status) {
        // Status "0" means success. NTP_PATH does not end with TIME_PATH, so the two checks never
        // match the same URL; a successful time PUT sends NTP next.
        if ("0".equals(status.statusCode) && status.requestURL.endsWith(TIME_PATH)) {
            put(NTP_PATH, PutXMLString.getTimeNTPXml(ntp));
        } else if ("0".equals(status.statusCode) && status.requestURL.endsWith(NTP_PATH)) {
            put(DST_PATH, PutXMLString.getTimeDSTXml(dst));
        } else {
            // Any failure, and the final DST success, go to the base handler, so a failure stops
            // the chain and the later documents are not sent.
            super.onResponse(status);
        }
    }
}
