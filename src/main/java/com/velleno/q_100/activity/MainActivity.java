/*
 * Runs the app's main screen: a left sliding menu and a content frame that shows one of nine
 * fragments at a time, each picked by its index into TAGS. setContentView(Bundle) opens the
 * default shared preferences in session and saves any notification device id and channel.
 * setUpView reads session, so it must run after that method. setUpListeners starts an OkHttp
 * update check whose reply reaches the UI thread through handler; showUpdateDialog then stores
 * version flags and may offer a store or download link. A broadcast receiver and the back key
 * switch state between the menu, an image view, the device list and exiting the process.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.fragment.AccountManagerFragment;
import com.velleno.q_100.fragment.AlarmFragment;
import com.velleno.q_100.fragment.DemonstratFragment;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.fragment.FavoriteFragment;
import com.velleno.q_100.fragment.FileManagerFragment;
import com.velleno.q_100.fragment.LiveViewFragment;
import com.velleno.q_100.fragment.MenuFragment;
import com.velleno.q_100.fragment.PlayBackFragment;
import com.velleno.q_100.fragment.SettingFragment;
import com.velleno.q_100.util.IntentUtils;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.OkhttpManager;
import com.velleno.q_100.util.UpdateUtil;
import com.velleno.q_100.view.CustomDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    // 主fragment
    public int mLastPosition = 1;
    /**
     * Order matters: switchItem uses the same index for the tag and for its switch, e.g. position
     * 2 gives LiveViewFragment under tag "REALTIME".
     */
    public static final String[] TAGS = {"ACCOUNT", "DEVICE", "REALTIME", "REMOTE", "FILE",
            "FAVO", "SET", "DEMO", "ALARM"};
    /**
     * The fragment that is visible in the content frame. switchItem hides it before showing
     * another, so it must always point at the one on screen.
     */
    private Fragment mLastFragment;
    private SlidingMenu mSlidingMenu;
    private MenuFragment menuFragment;
    private static final String MENU_TAG = "MENU";
    public SharedPreferences session;
    /**
     * Guards onDestroy so unregisterReceiver runs only after regFilter has registered;
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean isRegFilter = false;
    public boolean allowMobNet = false;
    private int countryCode;
    /**
     * Built on the first confirmed exit and reused after that.
     */
    private Dialog exitDialog;

    /**
     * Set from the SET_IMAGE_BY_DEVICE_TRUE broadcast; while true, the back key closes the image
     * view instead of navigating.
     */
    private boolean isShowImageByDevice = false;
    private int receiverNum = 0;

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Passed whole to ActivityCompat.requestPermissions by verifyStoragePermissions, with request
     * code REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK",
            "android.permission.VIBRATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.CAMERA",
            "android.permission.VIBRATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_SETTINGS",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
    };
    private List<IntentUtils> intentUtilLists;

    /**
     * Checks the one permission named in the call, and only when it is not granted requests the
     * whole PERMISSIONS_STORAGE array; when it is granted, nothing is requested.
     */
    public void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION");

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * An overload taking a Bundle, not the framework method: it inflates the layout, logs the P2P
     * library version, and saves notification extras from the launching intent.
     */
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        LogManager.e("dev_", "" + PPCS_APIs.PPCS_GetAPIVersion());
        // session must be set here, before setUpView reads "country" and before the receiver, the
        // update callback or onNewIntent use it.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        notiDid = getIntent().getStringExtra("noti_did");
        notiChannel = getIntent().getStringExtra("noti_channel");
        // Saved only when the device id is non-empty, so an empty extra leaves an earlier saved
        // pair as it was; a null channel passed to putString removes the "noti_channel" key.
        if (notiDid != null && notiDid.length() > 0) {
            session.edit().putString("noti_did", notiDid).putString("noti_channel", notiChannel).commit();
        }
    }

    public void setUpView() {
        // The menu and fragments are created first; the country code defaults to 1 when none is
        // stored, and then the receiver is registered.
        initSlidingMenu();
        countryCode = session.getInt("country", 1);
        regFilter();

    }

    @Override
    public void setUpListeners() {
        countryCode = countryCode;
        // Starts the update check on a background OkHttp call; the UI only changes later if a 200
        // reply arrives.
        getAPKInfo();
    }


    /**
     * Sets up the left menu attached to the window, makes orientation depend on whether the menu
     * is open, then puts MenuFragment and the starting DeviceFragment into their frames.
     */
    private void initSlidingMenu() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置屏幕边界是可以滑动的
        mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);// 设置menu的阴影图片
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);// 设置阴影的宽度
        mSlidingMenu.setBehindScrollScale(1.0f);
        mSlidingMenu.setBehindOffsetRes(R.dimen.footer_height);// 设置滑动菜单视图的宽度
        mSlidingMenu.setFadeEnabled(true);// 设置界面的渐变色
        mSlidingMenu.setFadeDegree(0.35f);// slidingmenu滑动时的渐变程度
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);// 使sildingmenu依附于Activity
        mSlidingMenu.setMenu(R.layout.frame_left_menu);
        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // Portrait is forced while the menu is open.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Only positions 2 and 3 (live view and playback) may rotate after the menu
                // closes; e.g. after switchItem(2) orientation is unspecified, and after
                // switchItem(5) it stays portrait.
                if (mLastPosition == 2 || mLastPosition == 3) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        mLastFragment = new DeviceFragment();
        menuFragment = new MenuFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_left_menu, menuFragment, MENU_TAG);
        // Tagged TAGS[1] so that switchItem(1) finds this instance by tag and does not create a
        // second DeviceFragment.
        ft.replace(R.id.content_frame_layout, mLastFragment, TAGS[1]);
        ft.commit();
    }

    public SlidingMenu getmSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Shows the page for position, which must be 0 to 8 or TAGS[position] throws. Fragments are
     * hidden rather than removed, so each one built once is reused, with its state, on later
     * switches. A missing fragment is created and added; an existing one is just shown.
     */
    public void switchItem(int position) {
        mLastPosition = position;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(TAGS[position]);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new AccountManagerFragment();
                    break;
                case 1:
                    fragment = new DeviceFragment();
                    break;
                case 2:
                    fragment = new LiveViewFragment();
                    break;
                case 3:
                    fragment = new PlayBackFragment();
                    break;
                case 4:
                    fragment = new FavoriteFragment();
                    break;
                case 5:
                    fragment = new FileManagerFragment();
                    break;
                case 6:
                    fragment = new SettingFragment();
                    break;
                case 7:
                    fragment = new DemonstratFragment();
                    break;
                case 8:
                    fragment = new AlarmFragment();
                    break;
                default:
                    break;
            }

            if (!fragment.isAdded()) {
                if (position == 0) {
                    // The account page needs the "isLogin" flag; without it LoginActivity is
                    // started and the method returns before mLastFragment changes, so the old page
                    // stays visible and tracked.
                    if (!session.getBoolean("isLogin", false)) {
                        //没有登录 跳转到登录页面
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("logIn", true);
                        intent.putExtra("logOut", true);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        mSlidingMenu.showContent();
                        return;
                    } else {
                        trans.hide(mLastFragment).add(R.id.content_frame_layout, fragment, TAGS[position]).commit();
                    }
                } else {
                    trans.hide(mLastFragment).add(R.id.content_frame_layout, fragment, TAGS[position]).commit();
                }
            }
        } else {
            // A fragment found by tag is shown only while it is still added.
            if (fragment.isAdded()) {
                trans.hide(mLastFragment).show(fragment).commit();
            }
        }
        // Updated last, so that the next switch hides this fragment.
        mLastFragment = fragment;
        // Every switch that gets this far closes the menu.
        mSlidingMenu.showContent();
    }

    /**
     * mSlidingMenu is only set in initSlidingMenu, hence the null check.
     */
    public void toggleStatus() {
        if (mSlidingMenu != null)
            mSlidingMenu.toggle();
    }

    /**
     * Back is handled in order: close an open menu, else close the device image view, else return
     * to the device list, else ask to exit. It returns true in every back case, so the default
     * back action never runs.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.toggle();
            } else {
                if (isShowImageByDevice) {
                    setImageClose();
                } else {
                    // Any page other than the device list (position 1) returns to it through the
                    // menu fragment, which keeps the menu's selection in step.
                    if (mLastPosition != 1) {
                        if (menuFragment != null)
                            menuFragment.jump2DeviceFragmentItem();
                    } else {
                        new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(android.R.drawable.ic_lock_power_off)
                                .setMessage(getResources().getString(R.string.confirm_exit)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (exitDialog == null) {
                                    exitDialog = new Dialog(MainActivity.this, R.style.CommonDialogStyle);
                                    exitDialog.setContentView(R.layout.dialog_layout);
                                    exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                                    exitDialog.setCancelable(false);
                                }
                                exitDialog.show();
                                // After 500 ms the dialog is dismissed and the activity finishes;
                                // then the whole process is killed, not only this activity.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (exitDialog != null) {
                                            exitDialog.dismiss();
                                            finish();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(0);
                                        }
                                    }
                                }, 500);

                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
            return true;
        } else {
            // Keys other than back get the default handling.
            return super.onKeyDown(KeyCode, event);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The TRUE action is received by receiver; the CLOSE action is sent by setImageClose to ask
     * the image view to close.
     */
    public static final String SET_IMAGE_BY_DEVICE_TRUE = "FileManagerByDeviceFragment" + "_SET_IMAGE_BY_DEVICE_TRUE";
    public static final String SET_IMAGE_BY_DEVICE_CLOSE = "MainActivity" + "_SET_IMAGE_BY_DEVICE_CLOSE";
    public static final String UPDATE_ALARM_MSG = "UPDATE_ALARM_MSG";

    /**
     * The flag is set as the receiver is registered, so onDestroy knows to unregister it.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_SUCCESS");
        filter.addAction(SET_IMAGE_BY_DEVICE_TRUE);
        filter.addAction(UPDATE_ALARM_MSG);
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // LOGIN_SUCCESS finishes this activity. SET_IMAGE_BY_DEVICE_TRUE copies the "isImageTrue"
        // extra, which is false when absent.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("LOGIN_SUCCESS")) {
                LogManager.e("dev_", "main acti finish");
                finish();
            } else if (action.equals(SET_IMAGE_BY_DEVICE_TRUE)) {
                isShowImageByDevice = intent.getBooleanExtra("isImageTrue", false);

            } else if (action.equals(UPDATE_ALARM_MSG)) {
            }

        }
    };


    /**
     * The flag is cleared so the receiver is unregistered at most once.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * The close request goes out through the application context, and the flag is reset at once
     * without waiting for a reply, so the next back press navigates as usual.
     */
    private void setImageClose() {
        Intent intent = new Intent();
        intent.setAction(SET_IMAGE_BY_DEVICE_CLOSE);
        MyApplication.app.sendBroadcast(intent);
        isShowImageByDevice = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The message code that carries the update reply from the OkHttp callback to handler.
     */
    private static final int SHOW_UPDATE_DOALOG = 100;

    /**
     * Reads this package's versionName, which stays "" if the lookup fails, and POSTs it with the
     * platform and app name to one of two endpoints, picked by whether the UI language is
     * simplified Chinese. Callbacks run on an OkHttp worker thread, which is why the reply goes
     * through handler rather than building a dialog here. A failed request is ignored: no dialog,
     * and the stored flags stay as they were.
     */
    private void getAPKInfo() {
        PackageManager pm = getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String url;
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            url = "http://erp.update-server.example:8080/p6s/api/mgr/app/getNew";
        } else {
            url = "http://erp.sgp.update-server.example:8090/p6s/api/mgr/app/getNew";
        }
        RequestBody body = new FormBody.Builder()
                .add("platform", "android")
                .add("appName", "q_100")
                .add("appVersion", versionName)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 200 reply is read; reading the body as a string consumes it, and other
                // codes just close the response.
                if (response.code() == 200) {
                    String responseStr = response.body().string();
                    LogManager.e("dev_newapp", responseStr);
                    Message msg = Message.obtain();
                    msg.what = SHOW_UPDATE_DOALOG;
                    msg.obj = responseStr;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Built during field setup on the thread that creates the activity, so handleMessage runs on
     * that thread's looper, where dialogs can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_UPDATE_DOALOG) {
                String response = (String) msg.obj;

                showUpdateDialog(response);

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Expects JSON such as {"code":"0","data":{"cn":..,"en":..,"download1":..,"appVersion":..}}.
     * E.g. with an English UI, {"code":"0","data":{"appVersion":"2.0","en":"Fixes"}} stores
     * isNewVersion=true and versionName="2.0", and shows "Fixes" unless "isNoPrompt" is set. Bad
     * JSON, or a "data" that is not an object, throws JSONException, which is printed while the
     * stored flags stay as they were.
     */
    private void showUpdateDialog(String response) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject o = new JSONObject(response);
            // code:0:ok 其他不成功
            String code = o.optString("code");
            String data = o.optString("data");
            // optString turns a numeric code 0 into "0", so a string or a number both pass.
            if (code.length() > 0 && code.equals("0")
                    && data.length() > 0) {
                JSONObject dataObject = o.getJSONObject("data");
                String cn = dataObject.optString("cn");
                String en = dataObject.optString("en");
                String download_url = dataObject.optString("download1");
                String appVersion = dataObject.optString("appVersion");

                boolean isSimplifiedShinese = (LanguageTypeUtils.initLanguageActivity
                        (getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) ? true : false;

                if (isSimplifiedShinese) {
                    sb.append(cn);
                } else {
                    sb.append(en);
                }

                // Stored before the prompt check, so the newer version is recorded even when the
                // dialog is suppressed.
                SharedPreferences.Editor editor = session.edit();
                editor.putBoolean("isNewVersion", true);
                editor.putString("versionName", appVersion);
                editor.commit();

                // "isNoPrompt" hides only the dialog, not the stored flags.
                if (!session.getBoolean("isNoPrompt", false)) {
                    final CustomDialog dialog = new CustomDialog(MainActivity.this, R.style.CommonDialogStyle, R.layout.dialog_version_update);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    dialog.show();
                    dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // On a simplified Chinese UI two regional store apps are tried in that
                            // order; on other UIs one store app is tried. If none applies,
                            // download1 is opened with ACTION_VIEW, and if it is empty the button
                            // only closes the dialog.
                            if (isSimplifiedShinese && UpdateUtil.isAvilible(MainActivity.this, "com.huawei.appmarket")) {
                                UpdateUtil.launchAppDetail(MainActivity.this, "com.velleno.q_100",
                                        "com.huawei.appmarket");
                            } else if (isSimplifiedShinese && UpdateUtil.isAvilible(MainActivity.this, "com.tencent.android.qqdownloader")) {
                                UpdateUtil.launchAppDetail(MainActivity.this, "com.velleno.q_100",
                                        "com.tencent.android.qqdownloader");
                            } else if (!isSimplifiedShinese && UpdateUtil.isAvilible(MainActivity.this, "com.android.vending")) {
                                UpdateUtil.launchAppDetail(MainActivity.this, "com.velleno.q_100",
                                        "com.android.vending");
                            } else {
                                if (download_url.length() > 0) {
                                    Uri uri = Uri.parse(download_url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final CheckBox cbNoPrompt = (CheckBox) dialog.findViewById(R.id.cb_no_prompt);
                    cbNoPrompt.setChecked(session.getBoolean("isNoPrompt", false));
                    // Tapping the row flips the saved preference and the checkbox together and
                    // commits at once, so it holds for the next check even if the dialog is
                    // cancelled.
                    dialog.findViewById(R.id.ll_no_prompt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cbNoPrompt.isChecked()) {
                                session.edit().putBoolean("isNoPrompt", false).commit();
                                cbNoPrompt.setChecked(false);

                            } else {
                                session.edit().putBoolean("isNoPrompt", true).commit();
                                cbNoPrompt.setChecked(true);
                            }

                        }
                    });
                    // Shows the release notes picked by UI language into sb.
                    TextView tv_title = (TextView) dialog.findViewById(R.id.tv_version_feature);
                    tv_title.setText(sb.toString());
                }


            } else {

                // Any reply that is not a success clears the new-version flag and name.
                SharedPreferences.Editor editor = session.edit();
                editor.putBoolean("isNewVersion", false);
                editor.putString("versionName", "");
                editor.commit();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notiDid = intent.getStringExtra("noti_did");
        notiChannel = intent.getStringExtra("noti_channel");
        if (notiDid != null && notiDid.length() > 0) {
            session.edit().putString("noti_did", notiDid).putString("noti_channel", notiChannel).commit();
            goLiveItem(notiDid, notiChannel);
        }
    }

    /**
     * Declared here but used earlier; the "" start values are overwritten by the intent extras,
     * which may be null.
     */
    private String notiDid = "", notiChannel = "";

    /**
     * When the menu fragment exists and position 2 is not selected, it clears FList's live views,
     * sets its setDeviceMenegment flag, has the menu jump to the play item and sets "favo_name" to
     * "NONE". Otherwise, when the menu fragment is missing or live view is already selected, it
     * removes the saved noti_did and noti_channel.
     */
    private void goLiveItem(String did, String channel) {
        MenuFragment menufTemp = (MenuFragment) getSupportFragmentManager().findFragmentByTag(MENU_TAG);
        if (menufTemp != null && menufTemp.getSelected() != 2) {
            FList.getInstance().clearLiveViews();
            FList.getInstance();
            FList.setDeviceMenegment(true);

            menufTemp.jump2PlayItem();

            session.edit().putString("favo_name", "NONE").commit();
        } else {
            // apply writes in the background, unlike the commit calls used elsewhere.
            session.edit().remove("noti_did").remove("noti_channel").apply();
        }

    }
}
