/*
 * Shows one device-settings screen per launch, chosen by the "tag" string extra of the starting
 * intent. The setContentView(Bundle) hook inflates the layout and stores that tag, and setUpView
 * then maps it in two steps: first to an integer, then to a title, a new fragment added to the
 * frame container, and sometimes a right-hand title button. The fragment receives the intent's
 * "position" extra as its device index. The clickListener field is the shared link between the
 * activity and the shown fragment: the right button's listener reads it at click time and calls
 * its callback.
 */
package com.velleno.q_100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.fragment.DeviceAlarmAudioFragment;
import com.velleno.q_100.fragment.DeviceAlarmMoveFragment;
import com.velleno.q_100.fragment.DeviceAudioFragment;
import com.velleno.q_100.fragment.DeviceCGIRecordFragment;
import com.velleno.q_100.fragment.DeviceCGISDCardFragment;
import com.velleno.q_100.fragment.DeviceDiskFragment;
import com.velleno.q_100.fragment.DeviceEmailFragment;
import com.velleno.q_100.fragment.DeviceExceptionFragment;
import com.velleno.q_100.fragment.DeviceFTPFragment;
import com.velleno.q_100.fragment.DeviceIRCutFragment;
import com.velleno.q_100.fragment.DeviceImageFragment;
import com.velleno.q_100.fragment.DeviceInfoFragment;
import com.velleno.q_100.fragment.DeviceMirrorFragment;
import com.velleno.q_100.fragment.DeviceMosaicFragment;
import com.velleno.q_100.fragment.DeviceNetworkFragment;
import com.velleno.q_100.fragment.DeviceOSDFragment;
import com.velleno.q_100.fragment.DevicePTZSpeedFragment;
import com.velleno.q_100.fragment.DeviceSecurityFragment;
import com.velleno.q_100.fragment.DeviceSnapFragment;
import com.velleno.q_100.fragment.DeviceStreamFragment;
import com.velleno.q_100.fragment.DeviceSystemFragment;
import com.velleno.q_100.fragment.DeviceTimeCGIFragment;

public class DeviceConfigActivity extends BaseActivity {
    /**
     * Keys matched against the "tag" intent extra; a launcher must pass one of these exact
     * strings, or setUpView adds no fragment.
     */
    private static final String TAG_NET = "tag_net";
    private static final String TAG_EMAIL = "tag_email";
    private static final String TAG_SDCARD = "tag_sdcard";
    private static final String TAG_RECORD = "tag_record";
    private static final String TAG_MOVE = "tag_move";
    private static final String TAG_FTP = "tag_ftp";
    private static final String TAG_STREAM = "tag_stream";
    private static final String TAG_CAPTURE = "tag_capture";
    private static final String TAG_OSD = "tag_osd";
    private static final String TAG_PTZ = "tag_ptz";
    private static final String TAG_INFO = "tag_info";
    private static final String TAG_SYSTEM = "tag_system";
    private static final String TAG_MIRROR = "tag_mirror";
    private static final String TAG_IRCUT = "tag_ircut";
    private static final String TAG_SECURITY = "tag_security";
    private static final String TAG_TIME = "tag_time";
    private static final String TAG_EXCEPTION = "tag_exception";
    private static final String TAG_AUDIO = "tag_audio";
    private static final String TAG_DISK = "tag_disk";
    private static final String TAG_IMAGE = "tag_image";
    private static final String TAG_ALARM_AUDIO = "tag_alarm_audio";
    private static final String TAG_MOSAIC = "tag_mosaic";

    /**
     * Replaced in setContentView by getStringExtra("tag"), which yields null when the extra is
     * absent; switching on a null String throws NullPointerException, so the launching intent
     * needs a "tag" extra.
     */
    String tag = "";

    private ImageView ivBack;
    /**
     * Only the one field whose case runs in setUpView is assigned per activity instance; the other
     * fragment fields stay null.
     */
    private DeviceNetworkFragment netFragment;
    private DeviceEmailFragment emailFragment;
    private DeviceAlarmMoveFragment moveFragment;
    private DeviceFTPFragment ftpFragment;
    private DeviceStreamFragment streamFragment;
    private DeviceOSDFragment osdFragment;
    private DevicePTZSpeedFragment ptzFragment;
    private DeviceInfoFragment infoFragment;
    private DeviceSystemFragment systemFragment;
    private DeviceMirrorFragment mirrorFragment;
    private DeviceIRCutFragment irCutFragment;
    private DeviceSecurityFragment securityFragment;
    private DeviceTimeCGIFragment timeFrag;
    private DeviceCGIRecordFragment recordFragment;
    private DeviceCGISDCardFragment sdCardFragment;
    private DeviceExceptionFragment exceptionFragment;
    private DeviceAudioFragment audioFragment;
    private DeviceDiskFragment diskFragment;
    private DeviceSnapFragment snapFragment;
    private DeviceImageFragment imageFragment;
    private DeviceAlarmAudioFragment alarmAudioFragment;
    private DeviceMosaicFragment mosaicFragment;

    private FrameLayout fragmentContainer;

    private TextView tvTitle;

    /**
     * Hook of BaseActivity taking the saved state; it calls the framework's setContentView(int)
     * overload, so the names share a word but not a signature. The tag read here is what setUpView
     * switches on, so this hook has to run before setUpView for the mapping to see it.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_config);
        tag = getIntent().getStringExtra("tag");
    }

    /**
     * Builds the title bar and the single content fragment. One FragmentTransaction is opened, and
     * each matched case commits it exactly once after one add; an unmatched tag leaves it
     * uncommitted.
     */
    @Override
    public void setUpView() {
        Intent intent = getIntent();
        // Defaults to -1 when absent. The value is handed to each fragment's setPosition and, in
        // the multi-channel cases, used as the index for FList.getInstance().get(position) to read
        // the channel count.
        int position = intent.getIntExtra("position", -1);
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        // Kept local because only some cases touch it; where no case sets it up, it gets no
        // background or listener from this method.
        ImageView ivRight = (ImageView) findViewById(R.id.iv_right_back);
        ivBack.setImageResource(R.drawable.top_back_left_selector);
        fragmentContainer = (FrameLayout) findViewById(R.id.acti_dev_config_frame);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // -1 means no tag matched; the second switch has no case for it, so no fragment is added
        // and the title text is left as the layout sets it.
        int showing = -1;
        // Example trace: tag "tag_ircut" gives showing = 3, and case 3 below sets the IR-cut
        // title, adds DeviceIRCutFragment and, if the device at position has more than one
        // channel, wires the right button to it.
        switch (tag) {
            case TAG_NET:
                showing = 14;
                break;
            case TAG_EMAIL:
                showing = 11;
                break;
            case TAG_SDCARD:
                showing = 9;
                break;
            case TAG_RECORD:
                showing = 10;
                break;
            case TAG_STREAM:
                showing = 8;
                break;
            case TAG_FTP:
                showing = 12;
                break;
            case TAG_MOVE:
                showing = 13;
                break;
            case TAG_OSD:
                showing = 7;
                break;
            case TAG_PTZ:
                showing = 6;
                break;
            case TAG_INFO:
                showing = 4;
                break;
            case TAG_SYSTEM:
                showing = 5;
                break;
            case TAG_MIRROR:
                showing = 2;
                break;
            case TAG_IRCUT:
                showing = 3;
                break;
            case TAG_SECURITY:
                showing = 1;
                break;
            case TAG_TIME:
                showing = 0;
                break;
            case TAG_AUDIO:
                showing = 15;
                break;
            case TAG_DISK:
                showing = 18;
                break;
            case TAG_EXCEPTION:
                showing = 17;
                break;
            case TAG_IMAGE:
                showing = 16;
                break;
            case TAG_CAPTURE:
                showing = 19;
                break;
            case TAG_ALARM_AUDIO:
                showing = 20;
                break;
            case TAG_MOSAIC:
                showing = 21;
                break;
            default:
                break;
        }

        // The integers only need to agree with the first switch; adding a screen means a new TAG
        // constant, a new mapping above and a new case here.
        switch (showing) {
            case 0:
                // title is declared in this first case but its scope is the whole switch block, so
                // later cases assign it without a declaration; each case assigns before reading
                // it, as Java requires.
                String title = getString(R.string.dev_set_time);
                tvTitle.setText(title);
                timeFrag = new DeviceTimeCGIFragment();
                // commit() below schedules the transaction rather than running it at once, so the
                // fragment's lifecycle callbacks run after setUpView returns, by which time
                // setPosition has already been called here.
                timeFrag.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, timeFrag);
                transaction.commit();
                break;
            case 1:
                title = getString(R.string.dev_set_security);
                tvTitle.setText(title);
                securityFragment = new DeviceSecurityFragment();
                securityFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, securityFragment);
                transaction.commit();
                break;
            case 2:
                title = getString(R.string.dev_set_mirror);
                tvTitle.setText(title);
                mirrorFragment = new DeviceMirrorFragment();
                mirrorFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, mirrorFragment);
                transaction.commit();
                break;
            case 3:
                title = getString(R.string.dev_set_ircut);
                tvTitle.setText(title);
                irCutFragment = new DeviceIRCutFragment();
                irCutFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, irCutFragment);
                transaction.commit();
                // Only devices reporting more than one channel get the right-hand button on this
                // screen; for a single-channel device clickListener stays null and the button is
                // not wired.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    // Assigning the fragment here compiles only because DeviceIRCutFragment is an
                    // OnSaveIVClickListener; the same holds for every fragment assigned to
                    // clickListener below.
                    clickListener = irCutFragment;
                    ivRight.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the activity's clickListener field at click time rather than a
                            // captured copy, so it calls whichever fragment was last stored there.
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 4:
                title = getString(R.string.dev_info);
                tvTitle.setText(title);
                infoFragment = new DeviceInfoFragment();
                // The "ipc" extra defaults to false, so setIpc(false) runs both when the extra is
                // missing and when it is false; when it is true the fragment keeps its own
                // default.
                if (!getIntent().getBooleanExtra("ipc", false)) {
                    infoFragment.setIpc(false);
                }
                infoFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, infoFragment);
                transaction.commit();
                break;
            case 5:
                title = getString(R.string.dev_set_info);
                tvTitle.setText(title);
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, systemFragment);
                transaction.commit();
                break;
            case 6:
                title = getString(R.string.dev_ptz_speed);
                tvTitle.setText(title);
                // Unlike the other screens, the PTZ fragment is given no position, so it gets no
                // device index from this activity.
                ptzFragment = new DevicePTZSpeedFragment();
                transaction.add(R.id.acti_dev_config_frame, ptzFragment);
                transaction.commit();
                break;
            case 7:
                title = getString(R.string.dev_set_osd);
                tvTitle.setText(title);
                osdFragment = new DeviceOSDFragment();
                osdFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, osdFragment);
                transaction.commit();
                // Same multi-channel rule as the IR-cut case: a device with more than one channel
                // makes the right button call the OSD fragment's callback.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = osdFragment;
                    ivRight.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 8:
                title = getString(R.string.dev_stream);
                tvTitle.setText(title);
                streamFragment = new DeviceStreamFragment();
                streamFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, streamFragment);
                transaction.commit();
                // The stream screen follows the same channel-count rule before wiring the right
                // button.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = streamFragment;
                    ivRight.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 9:
                title = getString(R.string.sdcard_set);
                tvTitle.setText(title);
                sdCardFragment = new DeviceCGISDCardFragment();
                sdCardFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, sdCardFragment);
                transaction.commit();
                break;
            case 10:
                title = getString(R.string.record_set);
                tvTitle.setText(title);
                recordFragment = new DeviceCGIRecordFragment();
                recordFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, recordFragment);
                transaction.commit();
                // Recording settings also get the right button only for multi-channel devices.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = recordFragment;
                    ivRight.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 11:
                title = getString(R.string.dev_mail_set);
                tvTitle.setText(title);
                emailFragment = new DeviceEmailFragment();
                emailFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, emailFragment);
                transaction.commit();
                // Email, FTP and network screens wire the right button unconditionally, whatever
                // the channel count, and use the storage selector drawable instead of the select
                // one.
                clickListener = emailFragment;
                ivRight.setBackgroundResource(R.drawable.device_storage_selector);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case 12:
                title = getString(R.string.dev_ftp_set);
                tvTitle.setText(title);
                ftpFragment = new DeviceFTPFragment();
                ftpFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, ftpFragment);
                transaction.commit();
                // As with email, the FTP fragment becomes the button target with no channel check.
                clickListener = ftpFragment;
                ivRight.setBackgroundResource(R.drawable.device_storage_selector);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case 13:
                title = getString(R.string.dev_alarm_set);
                tvTitle.setText(title);
                moveFragment = new DeviceAlarmMoveFragment();
                moveFragment.setPosition(position);
                // This is the only screen that also receives a device object, looked up by the
                // "did" extra through getDeviceInfoById, alongside the position index; both extras
                // must describe the same device for the two to agree.
                moveFragment.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did")));
                transaction.add(R.id.acti_dev_config_frame, moveFragment);
                transaction.commit();
                // Motion-alarm settings use the multi-channel rule for the right button.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = moveFragment;
                    ivRight.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case 14:
                title = getString(R.string.dev_network_set);
                tvTitle.setText(title);
                netFragment = new DeviceNetworkFragment();
                netFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, netFragment);
                transaction.commit();
                // The network fragment always receives right-button clicks, like email and FTP.
                clickListener = netFragment;
                ivRight.setBackgroundResource(R.drawable.device_storage_selector);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;

            // Cases 15 to 21 only set the title and add the fragment with its position; none of
            // them touches the right button, so clickListener stays null for them.
            case 15:
                title = getString(R.string.dev_set_audio);
                tvTitle.setText(title);
                audioFragment = new DeviceAudioFragment();
                audioFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, audioFragment);
                transaction.commit();
                break;
            case 16:
                title = getString(R.string.dev_config_picture);
                tvTitle.setText(title);
                imageFragment = new DeviceImageFragment();
                imageFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, imageFragment);
                transaction.commit();
                break;
            case 17:
                title = getString(R.string.dev_config_exception);
                tvTitle.setText(title);
                exceptionFragment = new DeviceExceptionFragment();
                exceptionFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, exceptionFragment);
                transaction.commit();
                break;
            case 18:
                title = getString(R.string.dev_config_disk);
                tvTitle.setText(title);
                diskFragment = new DeviceDiskFragment();
                diskFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, diskFragment);
                transaction.commit();
                break;
            case 19:
                title = getString(R.string.dev_confg_capture);
                tvTitle.setText(title);
                snapFragment = new DeviceSnapFragment();
                snapFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, snapFragment);
                transaction.commit();
                break;
            case 20:
                title = getString(R.string.dev_audio_alarm);
                tvTitle.setText(title);
                alarmAudioFragment = new DeviceAlarmAudioFragment();
                alarmAudioFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, alarmAudioFragment);
                transaction.commit();
                break;
            case 21:
                title = getString(R.string.dev_Mosaic);
                tvTitle.setText(title);
                mosaicFragment = new DeviceMosaicFragment();
                mosaicFragment.setPosition(position);
                transaction.add(R.id.acti_dev_config_frame, mosaicFragment);
                transaction.commit();
                break;
        }
        // Wired after the switch so the back button closes the activity in every case, including
        // an unmatched tag where the container stays empty.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Left empty because every listener is attached inside setUpView, where the chosen case is
     * known.
     */
    @Override
    public void setUpListeners() {

    }

    /**
     * Contract between this activity and its fragments: the right-hand title button calls
     * callback() on whichever fragment is stored in clickListener, and the fragment decides what
     * the tap does.
     */
    public interface OnSaveIVClickListener {
        public void callback();
    }

    /**
     * Public and null by default; it is set only in cases 11, 12 and 14, or in cases 3, 7, 8, 10
     * and 13 when the device has more than one channel, and the right button is wired only in
     * those same cases.
     */
    public OnSaveIVClickListener clickListener;
}
