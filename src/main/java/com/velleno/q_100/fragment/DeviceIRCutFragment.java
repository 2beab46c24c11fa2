/*
 * Edits one device channel's IR-cut and night-vision settings through a request–broadcast round
 * trip. initData sends capability and IR-cut GET requests with DevicesManage.cmd902, shows a
 * waiting dialog and starts a 12 s timeout. The broadcast receiver parses each reply into cap or
 * ircut and calls initViewsByData, which does its work only once both are present: it builds the
 * capability-dependent spinners and fills every widget from ircut. From then on, the spinner,
 * seek-bar and wheel listeners write edits straight into the shared ircut object. The save button
 * finishes the copy in getPutData and sends a PUT, and a ResponseStatus broadcast closes the
 * dialog with a success or error toast. Picking another channel clears cap and ircut and repeats
 * the fetch for that channel.
 */
package com.velleno.q_100.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.activity.HVRChannelsActivity;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.model.xmlconfig.MOVE;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.WheelView;
import com.velleno.q_100.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks on the save button and the four time labels, and implements the
 * DeviceConfigActivity save-icon callback, which here opens the channel picker instead of saving.
 */
public class DeviceIRCutFragment extends BaseFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Containers whose visibility the spinner listeners switch, so that only the controls for the
     * selected mode and reported capabilities are shown.
     */
    private LinearLayout layoutNormal, layoutStartLight, layoutImageMode, layoutIntelli
            , layoutNormalTime, layoutSB, layoutReverse, layoutColorDetail, layoutIntellDetail, layoutColorCustom
            , layoutIntellflicker;
    /**
     * In spNightMode, position 0 is the plain "normal" entry and each later position p maps to
     * nightCapList.get(p - 1); spImageMode positions map one-to-one onto imageCapList.
     */
    private Spinner spNightMode, spImageMode, spNormalMode, spIntelliSharp
            , spColorDetailMode, spIntellDetailMode, spReverse;
    /**
     * Each seek bar's listener copies its progress, sometimes with an offset, into an ircut field
     * and mirrors it in the matching TextView.
     */
    private SeekBar sbStartLight, sbNormalSharp, sbNormalSwitch
            , sbColorBright, sbIntellBright, sbIntellDuration, sbIntellFlicker;
    private EditText etIntelliDelay;
    private TextView tvStartLight, tvNormalSharp, tvNormalSwitch, tvStartTime, tvEndTime, tvColorBright
            , tvIntellBright, tvIntellDuration, tvIntellFlicker
            , tvColorStartTime, tvColorStopTime;
    private Button btnSave;

    /**
     * IR-cut configuration parsed from the device; null until that reply arrives and reset to null
     * on channel change. Listeners mutate it in place, and the save handler serializes it as the
     * PUT body.
     */
    private IRCUT ircut;
    /**
     * Read only by getMoveXML, which formats its enable and senstive fields.
     */
    private MOVE move;
    /**
     * Device capabilities; null until the capability reply is parsed. It decides which night and
     * image entries exist and whether the color and intelligent detail sections are filled and
     * saved.
     */
    private DEV_CAP cap;

    /**
     * Device taken from FList at index position; its did routes every request and filters incoming
     * broadcasts.
     */
    private DeviceInfo dev;
    private Activity activity;
    private int channelSize = 1, position, normalStartH, normalStartM, normalEndH, normalEndM
            , startY, startM, startD, startH, startS, startm, endY, endM, endD, endH, endS, endm;


    /**
     * One-based channel number as text; onActivityResult replaces it with the channel picked in
     * HVRChannelsActivity.
     */
    private String curChannel = "1";
    /**
     * Built once when the fields are initialized, while curChannel is still "1", so this path
     * stays on channel 1; the save and channel-change code build their own paths from the current
     * curChannel.
     */
    private final String GET_IRCUT = "GET /Images/" + curChannel + "/IrCutFilter";
    /**
     * Marker searched for in the extracted response info to recognize an IR-cut reply; the
     * spelling must match what the reply contains.
     */
    private final String GET_IRCUT_XML = "IrCutFillter";
    private final String PUT_IRCUT = "PUT /Images/" + curChannel + "/IrCutFilter";
    /**
     * Suffix matched against a ResponseStatus requestURL to tell that the reply acknowledges an
     * IR-cut PUT.
     */
    private final String PUT_IRCUT_XML = "/IrCutFilter";
    private final String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Marker matched in ResponseStatus URLs; a capability PUT acknowledgment triggers a fresh
     * IR-cut GET.
     */
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_MOTION_XML = "Motion";
    /**
     * Marker that identifies a capability reply; the receiver tests it before the IR-cut marker.
     */
    private static final String GET_DEVCAP_XML = "Device";
    private final String GET_MOTION = "GET /Pictures/" + curChannel + "/Motion";
    private final String PUT_MOTION = "PUT /Pictures/" + curChannel + "/Motion";
    private static final String PUT_MOTION_xml = "/Motion";

    /**
     * Protocol mode strings in the same order as the night spinner entries after its leading
     * "normal" entry; rebuilt on every initNightSpData call.
     */
    private List<String> nightCapList = new ArrayList<>();
    /**
     * Index equals the spNormalMode position; index 4, "time", is the entry that shows the
     * day-schedule layout.
     */
    private String[] normalModeArray = new String[]{"passivity", "day", "night", "initiative", "time"};
    /**
     * Sharpness protocol values filled by initIntellSpData, in step with the spIntelliSharp
     * entries.
     */
    private List<String> sharpCapList = new ArrayList<>();
    /**
     * Image-mode protocol values in step with spImageMode positions; unlike the night list it has
     * no leading entry.
     */
    private List<String> imageCapList = new ArrayList<>();

    private PopupWindow window;
    /**
     * Day-schedule times as zero-padded "HH:mm"; getTime sets them from the device and the time
     * pickers replace them. getPutData splits them on ':' when saving.
     */
    private String startTime = "00:00", endTime = "00:00";

    /**
     * Values read from or written to the IR-cut configuration and compared against the
     * capability-driven mode lists.
     */
    private static final String NORMAL_PASSIVE = "passivity", NORMAL_DAY = "day", NORMAL_NIGHT = "night",
            NORMAL_ACTIVE = "initiative", NORMAL_TIME = "time", MODE_White = "variablewhitelight",
            MODE_Infrared = "variableinfraredlight", MODE_COLOR = "color", MODE_INTELLIGENT = "intelligent",
            OLD_IRCUT_MODE_UNSUPPORT = "unsupport", SHARP_HIGHEST = "highest", SHARP_HIGHER = "higher",
            SHARP_HIGH = "high", SHARP_MID = "middle", SHARP_LOW = "low", SHARP_LOWER = "lower",
            SHARP_LOWEST = "lowest", REVERSE_OPEN = "reverse", REVERSE_CLOSE = "positive",
            INTELL_MODE_CONS = "constantly", INTELL_MODE_FLIC = "flicker"
            , COLOR_START = "color_start", COLOR_END = "color_end", COLOR_MODE_AUTO = "auto", COLOR_MODE_CUS = "custom";

    private static final String IMAGE_MODE_NORMAL = "normal", IMAGE_MODE_FACE = "facenoexposure",
            IMAGE_MODE_LICENCEPLATE = "licenseplate";

    /**
     * TIME_OUT is the message code the timeout runnable sends to handler.
     */
    private static final int SET_IRCUT_PREPARE = 0x01, TIME_OUT = 0;

    private static final String RESULT_OK = "ok";
    /**
     * Base of the year wheel: wheel item = year − 1970, so year 2000 is item 30. END_YEAR bounds
     * the wheel at 2050.
     */
    private static final int START_YEAR = 1970;
    private static final int END_YEAR = 2050;
    /**
     * Upper end of the switch-time seek bar; progress 0–12 is shown and stored as 3–15.
     */
    private static final int NORMAL_SWITCH_MAX = 12;

    /**
     * Created in the instance initializer before initData runs, registered in regFilter and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    /**
     * Waiting dialog; whether it is still showing is what the timeout checks, and each handled
     * reply dismisses it.
     */
    private Dialog exitDialog;

    /**
     * Chooses whether the popup wheels edit the start* or end* color-schedule fields. It is
     * compared with ==, which works because only the COLOR_START and COLOR_END constants are ever
     * assigned.
     */
    private String wheelMode = COLOR_START;

    /**
     * Inflates the layout and binds every widget to a field; initData and initViewsByData
     * dereference these fields, so this binding has to happen first. Only the save button gets its
     * listener here.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the caller.
        View view = inflater.inflate(R.layout.fragment_dev_ircut_new, container, false);

        layoutNormal = (LinearLayout) view.findViewById(R.id.ircut_normal_layout);
        layoutStartLight = (LinearLayout) view.findViewById(R.id.ircut_variable_layout);
        layoutImageMode = (LinearLayout) view.findViewById(R.id.ircut_imageMode_layoout);
        layoutIntelli = (LinearLayout) view.findViewById(R.id.ircut_intelli_layout);
        layoutNormalTime = (LinearLayout) view.findViewById(R.id.frag_dev_ircut_time);
        layoutSB = (LinearLayout) view.findViewById(R.id.ircut_normal_sb_layout);
        layoutReverse = (LinearLayout) view.findViewById(R.id.ircut_reverse_layout);
        layoutColorDetail = (LinearLayout) view.findViewById(R.id.ircut_color_detail_layout);
        layoutIntellDetail = (LinearLayout) view.findViewById(R.id.ircut_intelli_detail_layout);
        layoutColorCustom = (LinearLayout) view.findViewById(R.id.ircut_color_custom_layout);
        layoutIntellflicker = (LinearLayout) view.findViewById(R.id.ircut_intell_flicker_layout);

        spNightMode = (Spinner) view.findViewById(R.id.ircut_night_mode);
        spImageMode = (Spinner) view.findViewById(R.id.ircut_image_mode);
        spNormalMode = (Spinner) view.findViewById(R.id.ircut_mode);
        spIntelliSharp = (Spinner) view.findViewById(R.id.ircut_intelli_sharp);
        spColorDetailMode = (Spinner) view.findViewById(R.id.ircut_color_night_sp);
        spIntellDetailMode = (Spinner) view.findViewById(R.id.ircut_intelli_light_sp);
        spReverse = (Spinner) view.findViewById(R.id.ircut_reverse);

        sbStartLight = (SeekBar) view.findViewById(R.id.ircut_variable_sb);
        sbNormalSharp = (SeekBar) view.findViewById(R.id.ircut_normal_sharp_sb);
        sbNormalSwitch = (SeekBar) view.findViewById(R.id.ircut_normal_switch_sb);
        sbColorBright = (SeekBar) view.findViewById(R.id.ircut_color_bright_sb);
        sbIntellBright = (SeekBar) view.findViewById(R.id.ircut_intell_bright_sb);
        sbIntellDuration = (SeekBar) view.findViewById(R.id.ircut_intell_duration_sb);
        sbIntellFlicker = (SeekBar) view.findViewById(R.id.ircut_intell_flicker_sb);

        etIntelliDelay = (EditText) view.findViewById(R.id.ircut_intelli_et);

        tvStartLight = (TextView) view.findViewById(R.id.ircut_variable_tv);
        tvNormalSharp = (TextView) view.findViewById(R.id.ircut_normal_sharp_tv);
        tvNormalSwitch = (TextView) view.findViewById(R.id.ircut_normal_switch_tv);
        tvStartTime = (TextView) view.findViewById(R.id.frag_dev_ircut_time_start);
        tvEndTime = (TextView) view.findViewById(R.id.frag_dev_ircut_time_end);
        tvColorBright = (TextView) view.findViewById(R.id.ircut_color_bright_tv);
        tvIntellBright = (TextView) view.findViewById(R.id.ircut_intell_bright_tv);
        tvIntellDuration = (TextView) view.findViewById(R.id.ircut_intell_duration_tv);
        tvIntellFlicker = (TextView) view.findViewById(R.id.ircut_intell_flicker_tv);
        tvColorStartTime = (TextView) view.findViewById(R.id.color_start_time);
        tvColorStopTime = (TextView) view.findViewById(R.id.color_stop_time);

        btnSave = (Button) view.findViewById(R.id.ircut_save);
        btnSave.setOnClickListener(this);

        return view;
    }

    /**
     * Sends the capability and IR-cut GETs, installs all widget listeners and starts the wait. The
     * two replies can arrive in either order, so each reply calls initViewsByData, which waits
     * until both are present.
     */
    @Override
    protected void initData() {
        activity = mActivity;
        // position -1 leaves dev unset and channelSize at its default of 1.
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
        }
        // The receiver is registered before the requests go out, so no reply can arrive before it
        // is listening.
        regFilter();
        // A single-channel device is asked for the bare capability path; a multi-channel one gets
        // "/" + curChannel appended, e.g. "GET /System/DeviceCap/1".
        if (channelSize == 1) {
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, "");
        } else {
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP + "/" + curChannel, "");
        }
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, "");
        // Initial label for the shared threshold bar before any reply is handled.
        tvStartLight.setText("0");

        // Shows the control group for the chosen night mode. Selecting the spinner in
        // initViewsByData also triggers this, so the layout follows the mode loaded from the
        // device.
        spNightMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The leading "normal" entry shows the regular IR-cut controls and hides the
                // variable-light and intelligent groups.
                if (position == 0) {
                    layoutNormal.setVisibility(View.VISIBLE);
                    layoutStartLight.setVisibility(View.GONE);
                    layoutIntelli.setVisibility(View.GONE);
                } else {
                    // Shifts by one past the "normal" entry. For example, with nightCapList =
                    // [color, variablewhitelight], position 2 reads index 1 and selects the
                    // white-light branch.
                    String mNightModeSc = nightCapList.get(position - 1);
                    if (MODE_COLOR.equalsIgnoreCase(mNightModeSc)) {
                        layoutNormal.setVisibility(View.GONE);
                        layoutStartLight.setVisibility(View.GONE);
                        layoutIntelli.setVisibility(View.GONE);
                        // The color detail section is switched on only when the device reports
                        // ColorNightDetail; otherwise both detail layouts keep their previous
                        // visibility.
                        if ("true".equalsIgnoreCase(cap.ColorNightDetail)) {
                            layoutColorDetail.setVisibility(View.VISIBLE);
                            layoutIntellDetail.setVisibility(View.GONE);
                        }
                    } else if (MODE_INTELLIGENT.equalsIgnoreCase(mNightModeSc)) {
                        layoutNormal.setVisibility(View.GONE);
                        layoutStartLight.setVisibility(View.GONE);
                        layoutIntelli.setVisibility(View.VISIBLE);
                        if ("true".equalsIgnoreCase(cap.IntelligentNightDetail)) {
                            layoutColorDetail.setVisibility(View.GONE);
                            layoutIntellDetail.setVisibility(View.VISIBLE);
                        }
                    } else if (MODE_Infrared.equalsIgnoreCase(mNightModeSc)) {
                        layoutNormal.setVisibility(View.GONE);
                        layoutStartLight.setVisibility(View.VISIBLE);
                        layoutIntelli.setVisibility(View.GONE);
                        // Infrared and white light share one threshold seek bar, so it is reloaded
                        // from the matching stored threshold each time one of them is chosen; an
                        // empty threshold leaves the bar as it is.
                        if (sbStartLight != null &&
                                ircut.VariableInfraredThreshold.length() > 0) {
                            int tmp = Integer.parseInt(ircut.VariableInfraredThreshold);
                            sbStartLight.setProgress(tmp);
                        }

                    } else if (MODE_White.equalsIgnoreCase(mNightModeSc)) {
                        layoutNormal.setVisibility(View.GONE);
                        layoutStartLight.setVisibility(View.VISIBLE);
                        layoutIntelli.setVisibility(View.GONE);
                        if (sbStartLight != null &&
                                ircut.VariableWhiteThreshold.length() > 0) {
                            int tmp = Integer.parseInt(ircut.VariableWhiteThreshold);
                            sbStartLight.setProgress(tmp);
                        }

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Positions index imageCapList directly, e.g. position 0 is the first mode the device
        // reported.
        spImageMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ircut != null) {
                    ircut.ImageMode = imageCapList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 4, "time", is the only one that shows the start/end schedule row.
        spNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 4) {
                    layoutNormalTime.setVisibility(View.VISIBLE);
                } else {
                    layoutNormalTime.setVisibility(View.GONE);
                }
                // Mode is written here as well, but getPutData recomputes it from both spinners
                // before a save.
                if (ircut != null) {
                    ircut.Mode = normalModeArray[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 stores "reverse" and every other position stores "positive", matching the
        // order initViewsByData selects from.
        spReverse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ircut == null) return;
                if (position == 0)
                    ircut.IrCutReverse = REVERSE_OPEN;
                else
                    ircut.IrCutReverse = REVERSE_CLOSE;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The sharpness selection is not stored anywhere; the listener body is empty.
        spIntelliSharp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Threshold range 0–100; the progress is stored as a decimal string.
        sbStartLight.setMax(100);
        sbStartLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvStartLight.setText("" + progress);
                if (ircut == null) return;
                // The bar is made visible only by the infrared and white branches of the night
                // listener, so the night position is at least 1 when it can be dragged. It picks
                // the threshold field by the currently selected mode.
                if (nightCapList.get(spNightMode.getSelectedItemPosition() - 1)
                        .equalsIgnoreCase(MODE_Infrared)) {
                    ircut.VariableInfraredThreshold = progress + "";
                } else {
                    ircut.VariableWhiteThreshold = progress + "";
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbNormalSharp.setMax(100);
        sbNormalSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalSharp.setText(progress + "");
                if (ircut != null) {
                    ircut.Sensitivity = progress + "";
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Shown and stored value = progress + 3, so progress 0 becomes 3 and progress 12 becomes
        // 15; initViewsByData subtracts 3 when loading.
        sbNormalSwitch.setMax(NORMAL_SWITCH_MAX);
        sbNormalSwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalSwitch.setText(progress + 3 + "");
                if (ircut != null) {
                    ircut.SwitchTime = (progress + 3) + "";
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Position 0 (auto) hides the custom schedule controls and position 1 (custom) shows them,
        // matching the workmode getPutData writes.
        spColorDetailMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutColorCustom.setVisibility(View.GONE);
                } else {
                    layoutColorCustom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 (constantly) hides the flicker-frequency row and position 1 (flicker) shows
        // it.
        spIntellDetailMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutIntellflicker.setVisibility(View.GONE);
                } else {
                    layoutIntellflicker.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This and the three bars below write ircut without a null check. Their setProgress calls
        // come from initViewsByData, which runs only after ircut is set.
        sbColorBright.setMax(100);
        sbColorBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ircut.CustomBrightness = progress + "";
                tvColorBright.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbIntellBright.setMax(100);
        sbIntellBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ircut.intelligentBrigthness = progress + "";
                tvIntellBright.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Duration = progress + 5 seconds, so the 0–175 bar covers 5–180 s; for example progress
        // 25 stores "30".
        sbIntellDuration.setMax(175);
        sbIntellDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ircut.intelligentTime = (progress + 5) + "";
                tvIntellDuration.setText((progress + 5) + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbIntellFlicker.setMax(100);
        sbIntellFlicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ircut.FlickerFrequency = progress + "";
                tvIntellFlicker.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Day-schedule and color-schedule labels all go to onClick, which tells them apart by view
        // id.
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvColorStartTime.setOnClickListener(this);
        tvColorStopTime.setOnClickListener(this);
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        // The dialog is built once and reused for later waits after a save or a channel change.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
        // If the dialog is still up after 12 s, the timeout path toasts and closes the activity.
        handler.postDelayed(runnable, 12000);
    }

    /**
     * Called after every parsed reply and does nothing until both cap and ircut are set. It then
     * dismisses the wait dialog, rebuilds the capability spinners and loads every widget from
     * ircut. Many setSelection and setProgress calls here fire the listeners above, which also
     * write back into ircut and switch layouts.
     */
    private void initViewsByData() {
        if (cap == null || ircut == null)
            return;

        exitDialog.dismiss();
        initNightSpData();
        initImageSpData();
        // 初始化
        if (nightCapList.contains(ircut.Mode)) {
            // The +1 skips the leading "normal" entry. For example, "intelligent" in [color,
            // intelligent] selects position 2. A Mode that is not a night capability, such as
            // "day", selects position 0 and is shown through spNormalMode below.
            spNightMode.setSelection(nightCapList.indexOf(ircut.Mode) + 1);
        } else {
            spNightMode.setSelection(0);
        }
        if (imageCapList.contains(ircut.ImageMode)) {
            spImageMode.setSelection(imageCapList.indexOf(ircut.ImageMode));
        }

        // Sensitivity and SwitchTime go through Integer.parseInt, so they must hold plain
        // integers.
        sbNormalSharp.setProgress(Integer.parseInt(ircut.Sensitivity));
        // Reverses the +3 offset of the switch bar: SwitchTime "5" gives progress 2.
        sbNormalSwitch.setProgress(Integer.parseInt(ircut.SwitchTime) - 3);
        tvNormalSwitch.setText("" + Integer.parseInt(ircut.SwitchTime));

        // Exact, case-sensitive matching against the five normal modes; any other Mode leaves
        // spNormalMode at its current position.
        if (NORMAL_PASSIVE.equals(ircut.Mode)) {
            spNormalMode.setSelection(0);
        } else if (NORMAL_DAY.equals(ircut.Mode)) {
            spNormalMode.setSelection(1);
        } else if (NORMAL_NIGHT.equals(ircut.Mode)) {
            spNormalMode.setSelection(2);
        } else if (NORMAL_ACTIVE.equals(ircut.Mode)) {
            spNormalMode.setSelection(3);
        } else if (NORMAL_TIME.equals(ircut.Mode)) {
            spNormalMode.setSelection(4);
        }

        // getTime reads only the hour and minute, so a device value like "06:30:00" becomes
        // "06:30" in the labels and picker seeds.
        getTime(ircut.DayStartTime, ircut.DayEndTime);
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        // Position 0 is REVERSE_OPEN, the value the spinner listener saves; every other value
        // selects position 1.
        if (REVERSE_OPEN.equals(ircut.IrCutReverse) || "true".equals(ircut.IrCutReverse)) {
            spReverse.setSelection(0);
        } else {
            spReverse.setSelection(1);
        }

        // Shown as received; getPutData clamps it to 10–600 on save.
        etIntelliDelay.setText("" + ircut.ColorLastTime);

        if ("true".equalsIgnoreCase(cap.ColorNightDetail)) {
            // Only "custom" is selected explicitly; any other workmode leaves the spinner at
            // position 0, auto.
            if (COLOR_MODE_CUS.equalsIgnoreCase(ircut.ColorWorkmode))
                spColorDetailMode.setSelection(1);
            if (ircut.CustomBrightness.length() > 0) {
                int tmp = Integer.parseInt(ircut.CustomBrightness);
                sbColorBright.setProgress(tmp);
                tvColorBright.setText("" + tmp);
            } else {
                sbColorBright.setProgress(0);
                tvColorBright.setText("0");
            }

            // An empty start time is replaced by the current local time for both start and stop,
            // in the compact form year + two-digit month + day + "T" + two-digit hour + minute +
            // second, so initColormDate always has something to parse.
            if (ircut.CustomStartTime.length() > 0) {
                initColormDate();
            } else {
                Calendar calendar = Calendar.getInstance();
                int y = calendar.get(Calendar.YEAR);
                int mo = calendar.get(Calendar.MONTH) + 1;
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int mi = calendar.get(Calendar.MINUTE);
                int s = calendar.get(Calendar.SECOND);
                String mon = String.format("%02d", mo);
                String da = String.format("%02d", d);
                String hs = String.format("%02d", h);
                String minute = String.format("%02d", mi);
                String ss = String.format("%02d", s);
                ircut.CustomStartTime = y + mon + da + "T" + hs + minute + ss;
                ircut.CustomStopTime = y + mon + da + "T" + hs + minute + ss;
                initColormDate();
            }
        }
        if ("true".equalsIgnoreCase(cap.IntelligentNightDetail)) {
            // Only "flicker" is selected explicitly; other workmodes leave position 0, constantly.
            if (INTELL_MODE_FLIC.equalsIgnoreCase(ircut.intelligentWorkmode))
                spIntellDetailMode.setSelection(1);
            if (ircut.intelligentBrigthness.length() > 0) {
                int tmp = Integer.parseInt(ircut.intelligentBrigthness);
                sbIntellBright.setProgress(tmp);
                tvIntellBright.setText("" + tmp);
            } else {
                sbIntellBright.setProgress(0);
                tvIntellBright.setText("0");
            }

            if (ircut.intelligentTime.length() > 0) {
                int tmp = Integer.parseInt(ircut.intelligentTime);
                // Reverses the +5 offset of the duration bar: "30" gives progress 25 and the label
                // "30s".
                sbIntellDuration.setProgress(tmp - 5);
                tvIntellDuration.setText(tmp + "s");
            } else {
                sbIntellDuration.setProgress(0);
                tvIntellDuration.setText("0s");
            }
            if (ircut.FlickerFrequency.length() > 0) {
                int tmp = Integer.parseInt(ircut.FlickerFrequency);
                sbIntellFlicker.setProgress(tmp);
                tvIntellFlicker.setText("" + tmp);
            } else {
                sbIntellFlicker.setProgress(0);
                tvIntellFlicker.setText("0");
            }
        }
    }

    /**
     * Splits CustomStartTime and CustomStopTime at 'T' and reads fixed-width fields: date
     * characters 0–4 year, 4–6 month, 6–8 day; time characters 0–2 hour, 2–4 minute, 4–6 second.
     * It then refreshes the labels via updateDateTv. Both strings must have this shape, or
     * split/substring/parseInt throw.
     */
    private void initColormDate() {
        String date = ircut.CustomStartTime.split("T")[0];
        String time = ircut.CustomStartTime.split("T")[1];
        startY = Integer.parseInt(date.substring(0, 4));
        startM = Integer.parseInt(date.substring(4, 6));
        startD = Integer.parseInt(date.substring(6, 8));
        startH = Integer.parseInt(time.substring(0, 2));
        startm = Integer.parseInt(time.substring(2, 4));
        startS = Integer.parseInt(time.substring(4, 6));
        String dateStop = ircut.CustomStopTime.split("T")[0];
        String timeStop = ircut.CustomStopTime.split("T")[1];
        endY = Integer.parseInt(dateStop.substring(0, 4));
        endM = Integer.parseInt(dateStop.substring(4, 6));
        endD = Integer.parseInt(dateStop.substring(6, 8));
        endH = Integer.parseInt(timeStop.substring(0, 2));
        endm = Integer.parseInt(timeStop.substring(2, 4));
        endS = Integer.parseInt(timeStop.substring(4, 6));
        updateDateTv();
    }

    private void updateDateTv() {
        String mon = String.format("%02d", startM);
        String day = String.format("%02d", startD);
        String h = String.format("%02d", startH);
        String min = String.format("%02d", startm);
        String s = String.format("%02d", startS);
        String monE = String.format("%02d", endM);
        String dayE = String.format("%02d", endD);
        String hE = String.format("%02d", endH);
        String minE = String.format("%02d", endm);
        String sE = String.format("%02d", endS);
        tvColorStartTime.setText(startY + "-" + mon + "-" + day + " " + h + ":" + min + ":" + s);
        tvColorStopTime.setText(endY + "-" + monE + "-" + dayE + " " + hE + ":" + minE + ":" + sE);
        ircut.CustomStartTime = startY + mon + day + "T" + h + min + s;
        ircut.CustomStopTime = endY + monE + dayE + "T" + hE + minE + sE;
    }

    /**
     * Dispatches on the clicked view's id: day-schedule time pickers, save, or the color-schedule
     * wheel popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_ircut_time_start:
                // 24-hour picker seeded from the device's start time. The result is zero-padded,
                // e.g. 7 and 5 become "07:05", and held in startTime until getPutData formats it.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startTime = String.format("%02d:%02d", hourOfDay, minute);
                        tvStartTime.setText(startTime);
                    }
                }, normalStartH, normalStartM, true).show();
                break;
            case R.id.frag_dev_ircut_time_end:
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTime = String.format("%02d:%02d", hourOfDay, minute);
                        tvEndTime.setText(endTime);
                    }
                }, normalEndH, normalEndM, true).show();
                break;
            // Does nothing until ircut is loaded. getPutData must run before
            // PutXMLString.getIrcutXML so the body holds the spinner and text values. The path
            // uses the current curChannel. Any earlier timeout is removed before a fresh 10 s one
            // is posted.
            case R.id.ircut_save:
                if (ircut != null) {
                    getPutData();
                    String cmd_ = "PUT /Images/" + curChannel + "/IrCutFilter" + "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd_, "");
                    exitDialog.show();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 10000);
                }
                break;
            // wheelMode is set before the popup is built, because initDSTTimePicker reads it to
            // choose which fields seed and receive the wheels.
            case R.id.color_start_time:
                wheelMode = COLOR_START;
                showDSTPopTime();
                break;
            case R.id.color_stop_time:
                wheelMode = COLOR_END;
                showDSTPopTime();
                break;
        }
    }

    /**
     * Builds the date-time wheel popup for the color schedule, full width and at the bottom of the
     * window that holds btnSave. It is focusable so it takes input ahead of the screen beneath.
     * Every wheel change is written straight through updateDateTv, so closing the popup needs no
     * extra step.
     */
    private void showDSTPopTime() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wheel = inflater.inflate(R.layout.layout_time_dst_pop, null);
        initDSTTimePicker(wheel);
        window = new PopupWindow(wheel,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(btnSave, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the reference once the popup closes so a stale window is not kept.
                window = null;
            }
        });
    }

    /**
     * Runs on the main thread. It finishes the activity after a request timeout, but only if the
     * wait dialog is still showing, i.e. no reply has dismissed it in the meantime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Posted with a delay after each request. A reply that dismisses the dialog makes this a
     * no-op, and onClick and onActivityResult remove it before posting it again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Listens for the configuration-reply broadcast. From Android 13 (TIRAMISU) on it passes
     * RECEIVER_NOT_EXPORTED, so apps other than this one cannot deliver the broadcast to it.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //增加要接收的广播
        intentFilter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Index of the edited device in FList, or -1 for none.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which looks the device up by this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Unregisters in the lifecycle step opposite to the registration made during initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    {
        // Parses configuration replies for this device and sends each one to the right handler:
        // capability, IR-cut settings, or a PUT acknowledgment.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP":
                        String http = intent.getStringExtra("http");
                        String did = intent.getStringExtra("deviceId");
                        // Broadcasts without a device id or for another device are ignored, since
                        // several screens can share this action.
                        if (did == null || !did.equals(dev.getDid()))
                            return;
                        // When checkInvalid returns false the device is treated as not supporting
                        // this configuration, and the screen closes with an "unsupported" toast.
                        boolean invalid = HttpUtils.checkInvalid(http);
                        if (!invalid) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String responseXML = HttpUtils.getResponseXML(http);
                        LogManager.e("dev_", responseXML);
                        // Replies with no extractable info are dropped without dismissing the
                        // dialog; the timeout still applies.
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        if (httpXmlInfo == null)
                            return;
                        // The capability marker is tested first, so a reply whose info contains
                        // both markers is handled as a capability reply.
                        if (httpXmlInfo.contains(GET_DEVCAP_XML)) {
                            cap = XmlUtils.parseCAP(responseXML);
                            initViewsByData();
                        } else if (httpXmlInfo.contains(GET_IRCUT_XML)) {
                            ircut = XmlUtils.parseIRCUT(responseXML);
                            initViewsByData();
                        } else if (httpXmlInfo.contains("ResponseStatus")) {
                            // Acknowledgments are told apart by the URL they answer; status code
                            // "0" means success and anything else shows the error toast.
                            RESPONSESTATUS response = XmlUtils.parseResponse(responseXML);
                            if (response.requestURL.contains(PUT_IRCUT_XML)) {
                                exitDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            } else if (response.requestURL.contains(PUT_MOTION_xml)) {
                                exitDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            } else if (response.requestURL.contains(PUT_DEVCAP_XML)) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT,
                                        GET_IRCUT);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }


    /**
     * Reads hour and minute from "H:M" or "H:M:S" strings into the time-picker seeds and rebuilds
     * startTime and endTime zero-padded; for example "6:30:00" gives normalStartH 6 and startTime
     * "06:30". Both strings need at least one ':' or indexing throws.
     */
    private void getTime(String start, String end) {
        String sh = start.split(":")[0];
        String sm = start.split(":")[1];
        String eh = end.split(":")[0];
        String em = end.split(":")[1];
        normalStartH = Integer.parseInt(sh);
        normalStartM = Integer.parseInt(sm);
        normalEndH = Integer.parseInt(eh);
        normalEndM = Integer.parseInt(em);
        startTime = String.format("%02d:%02d", normalStartH, normalStartM);
        endTime = String.format("%02d:%02d", normalEndH, normalEndM);
    }

    /**
     * Opens the channel picker with the channel count as text and the zero-based current index,
     * e.g. curChannel "3" is sent as 2; the choice returns through onActivityResult with request
     * code 1.
     */
    @Override
    public void callback() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", "" + channelSize);
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Handles the channel picker's result and reloads everything for the new channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // The "channel" extra is unboxed straight to int, so the picker must return an
            // Integer.
            int channel = (int) data.getExtras().get("channel");
            // Channel numbers below 1 and re-picks of the current channel are ignored. Clearing
            // cap and ircut makes initViewsByData wait until both fresh replies for the new
            // channel have arrived.
            if (channel > 0 && !curChannel.equals("" + channel)) {
                curChannel = "" + channel;
                cap = null;
                ircut = null;
                exitDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 12000);
                // After a channel change the capability path always carries the channel suffix,
                // whatever the channel count.
                DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP + "/" + curChannel, "");
                String cmd = "GET /Images/" + curChannel + "/IrCutFilter";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
            }
        }
    }

    /**
     * Rebuilds the night spinner with "normal" first and then, in fixed order, color, intelligent,
     * variable infrared and variable white for each capability reported. Each added label is
     * paired with a nightCapList entry so that position p maps to index p − 1. ColorNight and
     * IntelligentNight are booleans; the variable modes are strings compared case-insensitively
     * with "true".
     */
    private void initNightSpData() {
        nightCapList.clear();
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.config_ircut_night_normal));
        if (cap.ColorNight) {
            list.add(getString(R.string.config_ircut_night_color));
            nightCapList.add(MODE_COLOR);
        }

        if (cap.IntelligentNight) {
            list.add(getString(R.string.config_ircut_night_intelligence));
            nightCapList.add(MODE_INTELLIGENT);
        }

        if ("true".equalsIgnoreCase(cap.IrCutMode_VariableInfrared)) {
            list.add(getString(R.string.dev_ircut_variableInfrared));
            nightCapList.add(MODE_Infrared);
        }

        if ("true".equalsIgnoreCase(cap.IrCutMode_VariableWhite)) {
            list.add(getString(R.string.dev_ircut_VariableWhite));
            nightCapList.add(MODE_White);
        }

        // A new adapter resets the selection; initViewsByData selects the device's mode after this
        // call.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, list);
        spNightMode.setAdapter(adapter);
    }

    /**
     * Rebuilds the image-mode spinner from the three capability flags. ImageMode_enable can only
     * reveal the layout, never hide it. If no flag is "true" the spinner is empty and imageCapList
     * stays empty.
     */
    private void initImageSpData() {
        imageCapList.clear();
        List<String> list = new ArrayList<>();
        if ("true".equalsIgnoreCase(cap.ImageMode_enable))
            layoutImageMode.setVisibility(View.VISIBLE);

        if ("true".equalsIgnoreCase(cap.ImageMode_Normal)) {
            list.add(getString(R.string.dev_ircut_image_normal));
            imageCapList.add(IMAGE_MODE_NORMAL);
        }

        if ("true".equalsIgnoreCase(cap.ImageMode_FaceNoExposure)) {
            list.add(getString(R.string.dev_ircut_image_Face));
            imageCapList.add(IMAGE_MODE_FACE);
        }

        if ("true".equalsIgnoreCase(cap.ImageMode_LicensePlate)) {
            list.add(getString(R.string.dev_ircut_image_License));
            imageCapList.add(IMAGE_MODE_LICENCEPLATE);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, list);
        spImageMode.setAdapter(adapter);

    }

    /**
     * Fills the sharpness spinner from the capability booleans, highest first, keeping labels and
     * sharpCapList entries in step.
     */
    private void initIntellSpData() {
        sharpCapList.clear();
        List<String> list = new ArrayList<>();
        if (cap.Highest) {
            list.add(getString(R.string.max));
            sharpCapList.add(SHARP_HIGHEST);
        }
        if (cap.Higher) {
            list.add(getString(R.string.dev_stream_quality_1));
            sharpCapList.add(SHARP_HIGHER);
        }
        if (cap.High) {
            list.add(getString(R.string.High));
            sharpCapList.add(SHARP_HIGH);
        }
        if (cap.Middle) {
            list.add(getString(R.string.dev_alarm_move_mid));
            sharpCapList.add(SHARP_MID);
        }
        if (cap.Low) {
            list.add(getString(R.string.low));
            sharpCapList.add(SHARP_LOW);
        }
        if (cap.Low) {
            list.add(getString(R.string.dev_stream_quality_4));
            sharpCapList.add(SHARP_LOWER);
        }
        if (cap.Lowest) {
            list.add(getString(R.string.min_));
            sharpCapList.add(SHARP_LOWEST);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, list);
        spIntelliSharp.setAdapter(adapter);
    }

    /**
     * Copies into ircut, just before a save, the values no listener tracks: Mode, ColorLastTime,
     * the day schedule and the two detail workmodes. Night position 0 saves the selected normal
     * mode; any other position saves the matching night capability string.
     */
    private void getPutData() {
        if (spNightMode.getSelectedItemPosition() == 0) {
            ircut.Mode = normalModeArray[spNormalMode.getSelectedItemPosition()];
        } else {
            ircut.Mode = nightCapList.get(spNightMode.getSelectedItemPosition() - 1);
        }
        // Clamps the delay to 10–600: empty gives "10", "5" gives "10", "900" gives "600", and
        // "45" stays. Text that is not an integer makes Integer.parseInt throw.
        ircut.ColorLastTime = etIntelliDelay.getText().toString();
        if (ircut.ColorLastTime == null || ircut.ColorLastTime.length() == 0) {
            ircut.ColorLastTime = "10";
        }
        if (ircut.ColorLastTime != null && ircut.ColorLastTime.length() > 0) {
            if (Integer.parseInt(ircut.ColorLastTime) > 600) {
                ircut.ColorLastTime = "600";
            } else if (Integer.parseInt(ircut.ColorLastTime) < 10) {
                ircut.ColorLastTime = "10";
            }
        }
        // Pads hour and minute and appends seconds, so "06:30" is sent as "06:30:00".
        ircut.DayStartTime = String.format("%02d", Integer.parseInt(startTime.split(":")[0])) +
                ":" + String.format("%02d", Integer.parseInt(startTime.split(":")[1])) + ":00";
        ircut.DayEndTime = String.format("%02d", Integer.parseInt(endTime.split(":")[0])) +
                ":" + String.format("%02d", Integer.parseInt(endTime.split(":")[1])) + ":00";
        // Each work mode is written only when the device reports the matching detail capability:
        // ColorNightDetail for color, IntelligentNightDetail for intelligent.
        if ("true".equalsIgnoreCase(cap.ColorNightDetail)) {
            if (spColorDetailMode.getSelectedItemPosition() == 1) {
                ircut.ColorWorkmode = COLOR_MODE_CUS;
            } else
                ircut.ColorWorkmode = COLOR_MODE_AUTO;
        }
        if ("true".equalsIgnoreCase(cap.IntelligentNightDetail)) {
            if (spIntellDetailMode.getSelectedItemPosition() == 1) {
                ircut.intelligentWorkmode = INTELL_MODE_FLIC;
            } else
                ircut.intelligentWorkmode = INTELL_MODE_CONS;
        }
    }

    /**
     * Formats the motion body, filling the enable and sensitivity values by position; move must be
     * set first.
     */
    private String getMoveXML() {
        String data = String.format("<Motion Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<Senstive>%2$s</Senstive>\n" +
                        "</Motion>",
                move.enable, move.senstive);
        return data;
    }

    /**
     * 初始化时间选择控件
     *
     * @param view
     */
    private void initDSTTimePicker(View view) {
        // Month numbers are kept as strings and compared with String.valueOf(month). Months in
        // neither list, i.e. February, get 29 days in a leap year (divisible by 4 but not 100, or
        // by 400) and 28 otherwise, so 2000 has 29 and 1900 has 28.
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
        // Cyclic wheel over 1970–2050; the current item is the stored year minus START_YEAR.
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        if (wheelMode == COLOR_START) {
            wv_year.setCurrentItem(startY - START_YEAR);// 初始化时显示的数据
        } else {
            wv_year.setCurrentItem(endY - START_YEAR);// 初始化时显示的数据
        }

        // 月
        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
        // Wheel items start at month 1, so item = month − 1 and the listener adds 1 back.
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        if (wheelMode == COLOR_START) {
            wv_month.setCurrentItem(startM - 1);
        } else {
            wv_month.setCurrentItem(endM - 1);
        }


        // 时
        final WheelView wv_hour = (WheelView) view.findViewById(R.id.hour);
        // Hours 0–23 are their own item index, as are minutes and seconds 0–59 below.
        wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hour.setCyclic(true);
        if (wheelMode == COLOR_START) {
            wv_hour.setCurrentItem(startH);
        } else {
            wv_hour.setCurrentItem(endH);
        }
        // 分
        final WheelView wv_minute = (WheelView) view.findViewById(R.id.minute);
        wv_minute.setVisibility(View.VISIBLE);
        wv_minute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minute.setCyclic(true);
        if (wheelMode == COLOR_START) {
            wv_minute.setCurrentItem(startm);
        } else {
            wv_minute.setCurrentItem(endm);
        }

        // 秒
        final WheelView wv_second = (WheelView) view.findViewById(R.id.second);
        wv_second.setVisibility(View.VISIBLE);
        wv_second.setAdapter(new NumericWheelAdapter(0, 59));
        wv_second.setCyclic(true);
        if (wheelMode == COLOR_START) {
            wv_second.setCurrentItem(startS);
        } else {
            wv_second.setCurrentItem(endS);
        }
        // The minute listener is attached here, while the other wheels get theirs at the end of
        // the method; each writes the field chosen by wheelMode and refreshes the labels and
        // ircut.
        wv_minute.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelMode == COLOR_START) {
                    startm = newValue;
                } else {
                    endm = newValue;
                }
                updateDateTv();
            }

        });
        // 日
        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        // The day range is set from the stored month and year before the current day item (day −
        // 1) is chosen.
        wv_day.setCyclic(true);
        int month;
        int year;
        if (wheelMode == COLOR_START) {
            month = startM;
            year = startY;
        } else {
            month = endM;
            year = endY;
        }
        if (list_big.contains(String.valueOf(month))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0)
                    || (year % 400 == 0))
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        if (wheelMode == COLOR_START) {
            wv_day.setCurrentItem(startD - 1);
        } else {
            wv_day.setCurrentItem(endD - 1);
        }
        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelMode == COLOR_START) {
                    startY = START_YEAR + newValue;
                    int year_num = newValue + START_YEAR;
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (list_big.contains(String.valueOf(wv_month
                            .getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(wv_month
                            .getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((year_num % 4 == 0 && year_num % 100 != 0)
                                || year_num % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                } else {
                    endY = START_YEAR + newValue;
                    int year_num = newValue + START_YEAR;
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (list_big.contains(String.valueOf(wv_month
                            .getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(wv_month
                            .getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((year_num % 4 == 0 && year_num % 100 != 0)
                                || year_num % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                updateDateTv();
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelMode == COLOR_START) {
                    startM = newValue + 1;
                    if (list_big.contains(String.valueOf(startM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(startM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                                .getCurrentItem() + START_YEAR) % 100 != 0)
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                } else {
                    endM = newValue + 1;
                    if (list_big.contains(String.valueOf(endM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(endM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                                .getCurrentItem() + START_YEAR) % 100 != 0)
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                updateDateTv();
            }
        };
        // 添加"日"监听
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelMode == COLOR_START) {
                    startD = newValue + 1;
                } else {
                    endD = newValue + 1;
                }
                updateDateTv();
            }
        };


        // 添加"时"监听
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelMode == COLOR_START) {
                    startH = newValue;
                } else {
                    endH = newValue;
                }
                updateDateTv();
            }
        };

        // 添加"秒"监听
        OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelMode == COLOR_START) {
                    startS = newValue;
                } else {
                    endS = newValue;
                }
                updateDateTv();
            }
        };

        // These listeners are attached only after every wheel's current item is set, so the
        // seeding calls above run before they are in place.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hour.addChangingListener(wheelListener_hour);
        wv_second.addChangingListener(wheelListener_second);
        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_minute.TEXT_SIZE = textSize;
        wv_second.TEXT_SIZE = textSize;
    }

    /**
     * Same hour/minute parsing as getTime, but it returns on null input, skips strings with no ':'
     * and leaves startTime and endTime unchanged.
     */
    private void splidTime(String start, String end) {
        if (start == null || end == null)
            return;
        String[] startT = start.split(":");
        String[] endT = end.split(":");
        if (startT.length > 1 && endT.length > 1) {
            normalStartH = Integer.parseInt(startT[0]);
            normalStartM = Integer.parseInt(startT[1]);
            normalEndH = Integer.parseInt(endT[0]);
            normalEndM = Integer.parseInt(endT[1]);
        }
    }
}
