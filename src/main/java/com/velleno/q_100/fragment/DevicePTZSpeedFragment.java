/*
 * Keeps a local setting only; nothing is sent to the device. initData reads "ptz_speed" from the
 * default preferences and sets the seek bar, whose progress 0 to 9 stands for speed 1 to 10. Save
 * writes progress plus one back under the same key and shows a success toast. session is created
 * in initData, so onClick relies on initData having run first.
 */
package com.velleno.q_100.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.ToastUtil;

/**
 * The speed (1-10) the live view sends with each PTZ move; kept in the default preferences as
 * "ptz_speed" (5 when never saved), where the live view and SettingFragment read it.
 */
public class DevicePTZSpeedFragment extends BaseFragment implements View.OnClickListener {

    private SeekBar sbSpeed;
    private TextView tvSpeed;
    private Button btnSave;
    private SharedPreferences session;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_ptz_speed, container, false);
        sbSpeed = (SeekBar) view.findViewById(R.id.dev_ptz_speed_sb);
        tvSpeed = (TextView) view.findViewById(R.id.dev_ptz_speed_tv);
        btnSave = (Button) view.findViewById(R.id.dev_ptz_speed_save);
        // Progress 0-9 stands for speed 1-10.
        sbSpeed.setMax(9);
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step while dragging, e.g. progress 6 shows 7.
                tvSpeed.setText("" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        int speed = session.getInt("ptz_speed", 5);
        // For example, a stored 7 gives progress 6. The default 5 gives progress 4.
        sbSpeed.setProgress(speed - 1);
        // Set directly because setProgress does not call the listener when the progress is
        // unchanged. Speed 1 (progress 0) would otherwise leave the label blank.
        tvSpeed.setText("" + speed);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_ptz_speed_save) {
            // commit writes synchronously. Progress 9 is saved as 10.
            session.edit().putInt("ptz_speed", sbSpeed.getProgress() + 1).commit();
            // The toast appears whatever commit returned.
            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
        }
    }
}
