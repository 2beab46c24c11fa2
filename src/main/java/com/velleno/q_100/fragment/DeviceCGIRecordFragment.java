/*
 * Edits one channel's recording schedule. load GETs the schedule, and the RecordSchedule reply
 * sets the stream spinner, the all-day spinner and the 7 x 24 hours array, which ScheduleAdapter
 * draws as a grid and item clicks toggle. Save turns each day back into a 48-character block and
 * PUTs the whole object to the same path. callback opens the channel picker, and choosing a
 * different channel reloads the page.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RECORD_SCHEDULE;
import com.velleno.q_100.model.xmlconfig.STREAMS;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel's recording schedule: the stream recorded, all day or the hours chosen per weekday
 * on a 24 x 7 grid (one "11"/"00" pair per hour, day 0 = Sunday, as the motion alarm schedule).
 * The right top image picks the channel on a multi-channel device.
 */
public class DeviceCGIRecordFragment extends BaseDeviceConfigFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * For channel 3 this is /Record/3/Schedule.
     */
    private static final String RECORD_PATH = "/Record/%s/Schedule";
    private final List<String> streamTypes = new ArrayList<>(Arrays.asList(STREAMS.STREAM_MAIN,
            STREAMS.STREAM_SEC, STREAMS.STREAM_SUB));
    private Spinner spStream;
    private Spinner spAllDay;
    private GridView gvSchedule;
    private Button btnSave;
    private RECORD_SCHEDULE schedule;
    /**
     * [day][hour], day 0 = Sunday.
     */
    private final boolean[][] hours = new boolean[7][24];
    /**
     * The adapter reads hours directly, so notifyDataSetChanged after any change to the array is
     * enough to redraw the grid.
     */
    private final ScheduleAdapter adapter = new ScheduleAdapter();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_record, container, false);
        spStream = (Spinner) view.findViewById(R.id.dev_record_stream_sp);
        spAllDay = (Spinner) view.findViewById(R.id.dev_record_time_sp);
        gvSchedule = (GridView) view.findViewById(R.id.dev_record_gv);
        btnSave = (Button) view.findViewById(R.id.dev_record_save);
        gvSchedule.setAdapter(adapter);
        gvSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Column 0 is the hour label.
                if (position % 8 != 0) {
                    // Position is row * 8 + column. Position 19 is row 2 (hour 2) and column 3,
                    // which is day index 2, Tuesday.
                    hours[position % 8 - 1][position / 8] = !hours[position % 8 - 1][position / 8];
                    adapter.notifyDataSetChanged();
                }
            }
        });
        spAllDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is all day, 1 the custom grid.
                gvSchedule.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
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
        send("GET " + String.format(RECORD_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        // Replies with any other root are ignored.
        if (root.contains("RecordSchedule")) {
            dismissDialog();
            schedule = XmlUtils.parseRecordSchedule(xml);
            fillSpinner(spStream, streamTypes, schedule.StreamType);
            // Only "false", in any case, selects the custom grid; anything else, null included,
            // selects all day.
            spAllDay.setSelection("false".equalsIgnoreCase(schedule.AllDay) ? 1 : 0);
            String[] blocks = {schedule.TimeBlock_0, schedule.TimeBlock_1, schedule.TimeBlock_2,
                    schedule.TimeBlock_3, schedule.TimeBlock_4, schedule.TimeBlock_5, schedule.TimeBlock_6};
            for (int day = 0; day < 7; day++) {
                for (int hour = 0; hour < 24; hour++) {
                    // Only the first character of each hour's pair is read, so a block starting
                    // "1100" marks hour 0 recorded and hour 1 not. A block shorter than 48
                    // characters leaves the hours past its end off.
                    hours[day][hour] = blocks[day].length() > hour * 2 && blocks[day].charAt(hour * 2) == '1';
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the inverse of the parse in onReply. With hours 0 and 2 on it gives "110011" followed
     * by 21 "00" pairs, 48 characters in all.
     */
    private String block(int day) {
        StringBuilder sb = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            sb.append(hours[day][hour] ? "11" : "00");
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_record_save && schedule != null) {
            // The index goes into streamTypes, which fillSpinner may have extended with the
            // device's own stream name.
            schedule.StreamType = streamTypes.get(spStream.getSelectedItemPosition());
            // The grid is saved even when all day is chosen, so hours picked earlier are kept in
            // the time blocks.
            schedule.AllDay = spAllDay.getSelectedItemPosition() == 0 ? "true" : "false";
            schedule.TimeBlock_0 = block(0);
            schedule.TimeBlock_1 = block(1);
            schedule.TimeBlock_2 = block(2);
            schedule.TimeBlock_3 = block(3);
            schedule.TimeBlock_4 = block(4);
            schedule.TimeBlock_5 = block(5);
            schedule.TimeBlock_6 = block(6);
            put(String.format(RECORD_PATH, curChannel), PutXMLString.getRecordScheXml(schedule));
        }
    }

    /**
     * The activity's top image lands here. On this page it picks the channel, and onActivityResult
     * reloads the page when the channel changes.
     */
    @Override
    public void callback() {
        pickChannel();
    }

    /**
     * 24 rows of 8 cells: the hour, then Sunday to Saturday, coloured when recorded.
     */
    private class ScheduleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 24 * 8;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always TextViews created here, so the cast holds.
            TextView tv = convertView == null ? new TextView(mActivity) : (TextView) convertView;
            if (position % 8 == 0) {
                // Column 0 shows the row's hour, 0 to 23.
                tv.setText("" + position / 8);
                tv.setBackgroundResource(R.color.white);
            } else {
                tv.setText("");
                tv.setBackgroundResource(hours[position % 8 - 1][position / 8]
                        ? R.color.colorAccent : R.color.splite_line_color);
            }
            return tv;
        }
    }
}
