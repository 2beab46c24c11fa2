package com.velleno.q_100.activity;

import android.content.Intent;

import com.velleno.q_100.MyApplication;
import com.velleno.q_100.model.ChannelInfo;

import java.util.Calendar;

/**
 * The channel picker of playback. The playback screen takes its choice from the broadcast
 * "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS": the channel, with today's date and a start
 * ten minutes before now (the calendar of the playback screen then picks other days).
 */
public class AddSingleChannelByPlayBackActivity extends AddSingleChannelActivity {

    @Override
    protected void onChannelChosen(ChannelInfo info) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -10);
        Intent intent = new Intent("ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS");
        intent.putExtra("singleInfo", info);
        intent.putExtra("hour", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        intent.putExtra("minute", String.valueOf(calendar.get(Calendar.MINUTE)));
        intent.putExtra("iMonthViewCurrentYear", calendar.get(Calendar.YEAR));
        intent.putExtra("iMonthViewCurrentMonth", calendar.get(Calendar.MONTH) + 1);
        intent.putExtra("iMonthViewCurrentDay", calendar.get(Calendar.DAY_OF_MONTH));
        MyApplication.app.sendBroadcast(intent);
    }
}
