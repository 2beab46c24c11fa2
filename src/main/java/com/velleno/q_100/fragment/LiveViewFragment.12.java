package com.velleno.q_100.fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener,IAVListener {


    /**
     * An initial capacity of 16 only presizes the list. It does not limit the number of devices.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private SharedPreferences session;

    private int channelCurSelected = 0;

    private CheckBox ptz_auto;
    private CheckBox ptz_zoom;
    private CheckBox ptz_focus;

    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_focal_length;
    private CheckBox land_ptz_focus;

    private PopupWindow ptzPop;
    private LinearLayout monitorContent;
    private LinearLayout mLlSpeak;
    private LinearLayout mLlSpeakLand;
    private RelativeLayout showPtz,land_showPtz;
    private RelativeLayout ptzPointerLayout1;
    private MonitorInfo curSelectedMonitor;
    private List<String> favoList = new ArrayList<>();
    private String username = "";
    private String curCollectName = "";
    private boolean fullScreen = false;
    PTZListener ptzListener;


    /**
     * Static, so the flag is shared by every instance and stays set after this fragment is gone.
     */
    public static boolean goPlayback = false;
    private MonitorView monitorView;


    private TextView ircutIntelli;
    private TextView ircutColor;
    private TextView ircutNormal;
    private TextView ircutIntelliLand;
    private TextView ircutColorLand;
    private TextView ircutNormalLand;
    private IRCUT ircut;


    /**
     * Only mLlSpeak is checked for null. The landscape speak button is taken to be bound whenever
     * the portrait one is.
     */
    private void changeSpeakStatus(boolean selected) {
        if (mLlSpeak != null) {
            mLlSpeak.setSelected(selected);
            mLlSpeakLand.setSelected(selected);
        }
    }

    /**
     * Highlights the active IR-cut mode in both layouts: 0 normal, 1 color, 2 intelligent. The
     * others get the plain colour, black in portrait and white in landscape. Any other value
     * leaves the colours unchanged.
     */
    private void resetIrcutTv(int ircutType) {
        int grayColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        switch (ircutType) {
            case 0:
                ircutNormal.setTextColor(grayColor);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(grayColor);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 1:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(grayColor);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(grayColor);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 2:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(grayColor);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(grayColor);
                break;
        }
    }

    /**
     * Sends the current IR-cut settings to the selected device. It does nothing until a
     * configuration has been loaded into ircut.
     */
    private void setIrcut() {
        if (ircut == null) {
            return;
        }
        // a missing or zero value is replaced by a default before saving
        if (ircut.Sensitivity != null && (ircut.Sensitivity.equals("0") || ircut.Sensitivity.length() == 0)) {
            ircut.Sensitivity = "25";
        }
        if (ircut.SwitchTime != null && (ircut.SwitchTime.equals("0") || ircut.SwitchTime.length() == 0)) {
            ircut.SwitchTime = "3";
        }
        // Any pending message 140 is dropped before 130 is posted, so a queued 140 cannot be
        // handled after this request goes out.
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);

        // A single-channel device always uses image path 1. Otherwise the zero-based channel
        // becomes a one-based path, so channel 2 gives "PUT /Images/3/IrCutFilter".
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String strVal = "PUT /Images/1/IrCutFilter" + "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /Images/1/IrCutFilter");
        } else {
            String strVal = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter" + "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /Images/1/IrCutFilter");
        }
    }

    /**
     * The device and channel are saved before the menu switches to playback, so the playback
     * screen can read them from the session.
     */
    private void switchBackView() {
        goPlayback = true;
        SharedPreferences.Editor editor = session.edit();
        editor.putString("live2backDid", curSelectedMonitor.getDid());
        editor.putInt("live2backChannel", curSelectedMonitor.getChannel());
        // commit writes synchronously, so the values are stored before the jump below.
        editor.commit();
        MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                "MENU");
        // If the menu fragment with the tag "MENU" is not present, the flag and preferences are
        // still set but no jump happens.
        if (menuFragment != null) {
            menuFragment.jump2PlayBackItem();
        }
    }

    /**
     * The arrow overlay is inflated on first use and reused after that. Its touch listeners are
     * attached only once.
     */
    private void showPtzPointer(boolean isShow) {
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
        }
        monitorView.ptzPointer(channelCurSelected, ptzPointerLayout1, isShow);
    }

    /**
     * Builds the preset keypad popup and shows it at the bottom of the live view. When it is
     * closed, the PTZ bar returns to its no-selection state (flag 4).
     */
    private void showPopPtzPointer() {

        LayoutInflater  layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_live_ptz_position, null);
        final TextView  setview = (TextView) view.findViewById(R.id.ptz_pointer_set);
        final TextView gotoview = (TextView) view.findViewById(R.id.ptz_pointer_goto);
        TextView delete = (TextView) view.findViewById(R.id.live_ptz_dialog_delete);
        LinearLayout pointerLayout = (LinearLayout) view.findViewById(R.id.ptz_pointer_layout);
        TextView tv0 = (TextView) view.findViewById(R.id.live_ptz_dialog_0);
        TextView tv1 = (TextView) view.findViewById(R.id.live_ptz_dialog_1);
        TextView tv2 = (TextView) view.findViewById(R.id.live_ptz_dialog_2);
        TextView tv3 = (TextView) view.findViewById(R.id.live_ptz_dialog_3);
        TextView tv4 = (TextView) view.findViewById(R.id.live_ptz_dialog_4);
        TextView tv5 = (TextView) view.findViewById(R.id.live_ptz_dialog_5);
        TextView tv6 = (TextView) view.findViewById(R.id.live_ptz_dialog_6);
        TextView tv7 = (TextView) view.findViewById(R.id.live_ptz_dialog_7);
        TextView tv8 = (TextView) view.findViewById(R.id.live_ptz_dialog_8);
        TextView tv9 = (TextView) view.findViewById(R.id.live_ptz_dialog_9);

        if (fullScreen) {
            pointerLayout.setBackgroundResource(R.drawable.ptz_position_shape_trans);
        } else {
            pointerLayout.setBackgroundResource(R.drawable.ptz_position_shape);
        }
        final EditText et = (EditText) view.findViewById(R.id.ptz_pointer_et);
        // All keypad, delete, set and goto listeners in this popup share one buffer. Each call
        // builds a new popup with a fresh, empty buffer.
        final StringBuffer sb = new StringBuffer();

        setview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preset numbers run from 1 to 256. An empty entry is refused here and 0 is
                // refused below, so the value sent is never negative.
                if (sb.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                if (Integer.parseInt(sb.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                // The user types a one-based preset number and the device takes it zero-based.
                // Typing 5 sends "Param1=4".
                String strVal = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set" + "\r\n\r\n" + "Param1=" + (Integer.parseInt(sb.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /PTZ/1/Presets/Set");
                handler.sendEmptyMessage(130);
            }
        });


        gotoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sb.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                if (Integer.parseInt(sb.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                String strVal = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto" + "\r\n\r\n" + "Param1=" + (Integer.parseInt(sb.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /PTZ/1/Presets/Goto");
                handler.sendEmptyMessage(130);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace on an empty entry does nothing.
                if (sb.toString().length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    et.setText(sb.toString());
                }
            }
        });


        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit is appended first and removed again if the number would pass 256. With
                // "25" entered, pressing 7 gives 257, so the 7 is removed and "25" stays.
                sb.append("0");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("1");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("2");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("3");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("4");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("5");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("6");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("7");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("8");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("9");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });




        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // The popup is focusable and has a background drawable. Outside touches and the back key
        // then dismiss it, which runs the dismiss listener below.
        ptzPop = new PopupWindow(view, width, height);

        ptzPop.setFocusable(true);// 设置PopupWindow可获得焦点
        // 设置PopupWindow的背景
        ColorDrawable cd = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(cd);

        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);

        //设置背景色透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 1.0f;
        getActivity().getWindow().setAttributes(params);
        // 添加pop窗口关闭事件
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景色透明度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
                // The popup reference is cleared on dismiss, so the next preset request builds a
                // new one.
                ptzPop = null;
                ptz_auto.setSelected(false);
                land_ptz_auto.setSelected(false);
                // The reset runs on whichever PTZ bar matches the current orientation. That puts
                // the direction arrows back and hides the zoom and focus panels.
                if (isScreenLandscape()) {
                    ptzControlLand(4);
                } else {
                    ptzControl(4);
                }

            }
        });

    }

    private LinearLayout id_layout_ptz_operate;
    private LinearLayout id_layout_ptz_operate_focus;


    private LinearLayout id_land_layout_ptz_operate;
    private LinearLayout id_land_layout_ptz_operate_focus;

    /**
     * Portrait PTZ bar. Flag 1 opens the preset keypad, 2 shows the zoom panel, 3 shows the focus
     * panel, and 4 clears the selection and shows the direction arrows. Any other value only makes
     * the bar visible.
     */
    private void ptzControl(int flag) {
        if (showPtz.getVisibility() != View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }
        if (flag == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (flag == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (flag == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (flag == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * Landscape version of ptzControl, with the same flag meanings.
     */
    private void ptzControlLand(int flag) {
        if (land_showPtz.getVisibility() != View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }
        if (1 == flag) {
            land_ptz_auto.setSelected(true);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (2 == flag) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(true);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (3 == flag) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(true);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (4 == flag) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }


    /**
     * Keeps one device snapshot per device id. Before saving, it deletes the first stored file
     * whose name starts with the id.
     */
    public static final void screenShotsByDevice(Context context, String did, int channelCurSelected, Bitmap bitmap, String strVal) {
        // 1. 判断是否有SDcard
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        File file = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        // list returns null when the folder does not exist or cannot be read. The deletion step is
        // then skipped.
        String[] list_pic = file.list();
        if (list_pic != null) {
            for (String pic : list_pic) {
                if (pic.startsWith(did)) {
                    deleteImageByPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH + pic);
                    // Only the first matching file is deleted.
                    break;
                }
            }
        }

        // 3. 保存相片
        if (MediaManager.saveScreenShotByDevice(context, did, channelCurSelected, bitmap, strVal)) {
            Intent intent = new Intent();
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    public static final void deleteImageByPath(String demoDeletePath) {
        File deleteFile = new File(demoDeletePath);
        deleteFile.delete();
    }

    private void showAddCollectDialog(String did) {
        // Reloads favoList before the dialog opens, so the duplicate-name check uses the current
        // list.
        getListViewData();
        final CustomDialog builder = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_favorite);
        builder.setCanceledOnTouchOutside(true);
        builder.show();
        TextView cancelTV = (TextView) builder.findViewById(R.id.dialog_favorite_cacel);
        TextView okTV = (TextView) builder.findViewById(R.id.dialog_favorite_ok);
        final EditText et = (EditText) builder.findViewById(R.id.dialog_favorite_et);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString().trim();
                // A name that is already used is rejected with a message. Empty names and names
                // containing "&" are dropped without any message.
                if (favoList.contains(text)) {
                    ToastUtil.showToast(mActivity, getString(R.string.collection_tips_file_name_same));
                    return;
                }
                if (text.length() == 0) {
                    return;
                }
                // "&" separates fields in the favorites record written below, so it cannot appear
                // in a name.
                if (text.contains("&")) {
                    return;
                }
                if (devices != null && devices.size() > 0) {
                    for (MonitorInfo monitor : devices) {
                        // Devices with a null id, or an id of 10 characters or fewer, are left out
                        // of the favorite.
                        if (monitor.getDid() == null || monitor.getDid().length() <= 10) {
                            continue;
                        }
                        resetCollectMode(true);
                        curCollectName = text;
                        // One record per device under the same name: user&name&did$channel, with a
                        // one-based channel. For example, channel 0 is stored as "$1".
                        FileOperation.writeToFile(mActivity, FileOperation.FavoriteFile, username + "&" + text + "&" + monitor.getDid() + "$" + (monitor.getChannel() + 1));
                    }
                }
                builder.dismiss();
                // Reloads the list so the new name counts as a duplicate next time.
                getListViewData();
            }
        });
    }

}
