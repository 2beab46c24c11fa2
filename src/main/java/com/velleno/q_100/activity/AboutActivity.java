/*
 * Shows the about screen, with a version label, an email feedback entry and a check for a newer
 * build of the app. When the stored isNewVersion flag is set, tapping the update row sends
 * UPDATE_PREPARE to show a wait dialog, then posts the installed versionName to one of two
 * endpoints chosen by UI language. The OkHttp callback runs on a worker thread, so it only passes
 * results to the main-thread handler as messages. The handler dismisses the wait dialog, cancels
 * the 10-second timeout and either opens the update dialog or shows a toast. showUpdateDialog
 * parses the reply and stores isNewVersion and versionName in the default shared preferences,
 * which setUpListeners reads the next time this screen opens.
 */
package com.velleno.q_100.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.OkhttpManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.UpdateUtil;
import com.velleno.q_100.view.CustomDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView mVersion;
    private ImageView mLeftBtn;
    private TextView mTitle;

    /**
     * Message codes for the handler below. Only SHOW_UPDATE_DOALOG carries data: the raw JSON
     * reply string in msg.obj.
     */
    private static final int SHOW_UPDATE_DOALOG = 100;
    private static final int UPDATE_PREPARE = 110;
    private static final int UPDATE_FINISHED = 120;
    /**
     * Sent when the request fails or the server answers with any status other than 200.
     */
    private static final int SHOW_CHECK_NETWORk = 130;

    private RelativeLayout rlVersionUpdate;
    private TextView tvVersion;
    /**
     * Default shared preferences, read and written here under the keys isNewVersion, versionName
     * and isNoPrompt.
     */
    private SharedPreferences session;
    /**
     * Read once in setUpListeners. showUpdateDialog later writes the preference but does not
     * update this field, so the button's behaviour is fixed for the life of this screen.
     */
    private boolean isNewVersion = false;

    /**
     * Wait dialog, created on the first UPDATE_PREPARE and reused by later checks.
     */
    private Dialog exitDialog;
    private RelativeLayout rl_email_feedback;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void setUpView() {
        mVersion = (TextView) findViewById(R.id.tv_version);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        rlVersionUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
        tvVersion = (TextView) findViewById(R.id.tv_vesion);
        rl_email_feedback = (RelativeLayout) findViewById(R.id.rl_email_feedback);
    }

    @Override
    public void setUpListeners() {
        rl_email_feedback.setOnClickListener(this);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mTitle.setText(getString(R.string.about));
        mVersion.setText(getResources().getText(R.string.version) + " V1.0.0.191022");
        rlVersionUpdate.setOnClickListener(this);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored flag decides the label: the server's version name when a newer build was
        // recorded, otherwise the resource string also used for the "no update" toast.
        isNewVersion = session.getBoolean("isNewVersion", false);

        if (isNewVersion) {
            String versionName = session.getString("versionName", "");
            tvVersion.setText(versionName);
        } else {
            tvVersion.setText(getText(R.string.new_version).toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too quickly after the last one, so a double tap cannot start two
        // update checks.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.rl_version_update:
                if (isNewVersion) {
                    // Queued before the request starts, so the main looper handles UPDATE_PREPARE,
                    // and creates exitDialog, before any result message the callback sends later.
                    handler.sendEmptyMessage(UPDATE_PREPARE);
                    getAPKInfo();
                } else {
                    ToastUtil.showToast(this, getText(R.string.new_version).toString());
                }
                break;
            case R.id.rl_email_feedback:
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The subject
                // comes from resources.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:support@feedback.example"));
                data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.P6SPro_feedback));
                startActivity(data);
                break;
        }
    }

    /**
     * Builds a form POST with platform, app name and installed version, and sends it
     * asynchronously. Every outcome is delivered back through handler messages.
     */
    private void getAPKInfo() {
        PackageManager packageManager = getPackageManager();
        // Stays an empty string if the package lookup fails, and is then sent as appVersion
        // anyway.
        String versionName = "";
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        String url = null;
        // Simplified Chinese UI uses the first endpoint; every other language uses the second.
        boolean isSimplifiedShinese = LanguageTypeUtils
                .initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE;
        if (isSimplifiedShinese) {
            url = "http://update.example:8080/p6s/api/mgr/app/getNew";
        } else {
            url = "http://update-intl.example:8090/p6s/api/mgr/app/getNew";
        }

        RequestBody requestBody = new FormBody.Builder()
                .add("platform", "android")
                .add("appName", "q_100")
                .add("appVersion", versionName)
                .build();

        Request request = new Request.Builder().post(requestBody)
                .url(url).build();
        // Callbacks run on an OkHttp worker thread, so no views are touched here.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(SHOW_CHECK_NETWORk);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and closes it. The non-200 branch closes
                // the response explicitly, because its body is never read.
                if (response.code() == 200) {
                    String jsonString = response.body().string();
                    LogManager.e("dev_newapp", jsonString);
                    Message obtain = Message.obtain();
                    obtain.what = SHOW_UPDATE_DOALOG;
                    obtain.obj = jsonString;
                    handler.sendMessage(obtain);
                } else {
                    response.close();
                    handler.sendEmptyMessage(SHOW_CHECK_NETWORk);
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_UPDATE_DOALOG:
                    // Cancels the pending timeout so it cannot fire a timeout toast after a reply
                    // has arrived.
                    handler.removeMessages(UPDATE_FINISHED);
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }

                    showUpdateDialog((String) msg.obj);
                    break;
                case UPDATE_PREPARE:

                    if (exitDialog == null) {
                        exitDialog = new Dialog(AboutActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // If no reply arrives within 10 000 ms, UPDATE_FINISHED dismisses the wait
                    // dialog and reports a timeout.
                    handler.sendEmptyMessageDelayed(UPDATE_FINISHED, 10000);
                    break;
                case UPDATE_FINISHED:
                    // The isShowing check means that if a reply already dismissed the dialog, the
                    // timeout stays silent.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(AboutActivity.this, getString(R.string.channel_request_timeout));
                    }
                    break;
                case SHOW_CHECK_NETWORk:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    // Cancels the timeout here too, so a failure does not produce a second toast
                    // ten seconds later.
                    handler.removeMessages(UPDATE_FINISHED);
                    ToastUtil.showToast(AboutActivity.this, getString(R.string.check_network));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A newer build is recognised only when "code" equals "0" and "data" is non-empty. For
     * example, {"code":"0","data":{"cn":…,"en":…,"download1":…,"appVersion":…}} stores the flag
     * and version and opens the dialog. Any other reply clears both preferences. Malformed JSON,
     * or a "data" value that is not an object, throws JSONException and is only printed.
     */
    private void showUpdateDialog(String jsonString) {
        StringBuilder info = new StringBuilder();
        try {
            JSONObject object = new JSONObject(jsonString);
            String code = object.optString("code");
            // optString returns "" for a missing key, so the length test also rejects a reply
            // without "data".
            String data = object.optString("data");
            if (code.length() > 0 && code.equals("0")
                    && data.length() > 0) {

                JSONObject jsonObject = object.getJSONObject("data");
                final String cn = jsonObject.optString("cn");
                final String en = jsonObject.optString("en");
                final String download_url = jsonObject.optString("download1");
                final String appVersion= jsonObject.optString("appVersion");
                boolean isSimplifiedShinese = LanguageTypeUtils
                        .initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE;

                if (isSimplifiedShinese) {
                    info.append(cn);
                } else {
                    info.append(en);
                }

                // commit writes synchronously, so the flag is on disk before the dialog appears.
                SharedPreferences.Editor edit = session.edit();
                edit.putBoolean("isNewVersion", true);
                edit.putString("versionName", appVersion);
                edit.commit();

                session.getBoolean("isNoPrompt", false);

                final CustomDialog dialog = new CustomDialog(this,R.style.CommonDialogStyle, R.layout.dialog_version_update);
                // Back closes the dialog, but a touch outside it does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                dialog.show();
                final boolean finalIsSimplifiedShinese = isSimplifiedShinese;
                dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // Store order: for simplified Chinese, the first store package if
                        // UpdateUtil.isAvilible reports it, then the second. For other languages,
                        // the third package. Otherwise download1 opens in a viewer. If download1
                        // is empty, the tap only closes the dialog.
                        if (finalIsSimplifiedShinese&&UpdateUtil.isAvilible(AboutActivity.this,"com.huawei.appmarket")){
                            UpdateUtil.launchAppDetail(AboutActivity.this,"com.velleno.q_100","com.huawei.appmarket");
                        }else {
                            if (finalIsSimplifiedShinese&&UpdateUtil.isAvilible(AboutActivity.this,"com.tencent.android.qqdownloader")) {
                                UpdateUtil.launchAppDetail(AboutActivity.this, "com.velleno.q_100", "com.tencent.android.qqdownloader");
                            }else{
                                if (!finalIsSimplifiedShinese&&UpdateUtil.isAvilible(AboutActivity.this,"com.android.vending")){
                                    UpdateUtil.launchAppDetail(AboutActivity.this, "com.velleno.q_100", "com.android.vending");
                                }else{
                                    if (download_url.length() > 0) {
                                        String custom_version_url = download_url;
                                        Uri uri = Uri.parse(custom_version_url);
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }
                                }
                            }
                        }

                    }
                });
                dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }

                });

                // The checkbox shows isNoPrompt. Tapping the row flips both the preference and the
                // box together, committing on each tap.
                final CheckBox cbNoPrompt = (CheckBox) dialog.findViewById(R.id.cb_no_prompt);
                cbNoPrompt.setChecked(session.getBoolean("isNoPrompt", false));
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

                TextView versionInfo = (TextView) dialog.findViewById(R.id.tv_version_feature);

                // The feature text is in the same language as the endpoint choice: "cn" or "en".
                versionInfo.setText(info.toString());
            } else {
                SharedPreferences.Editor edit = session.edit();
                edit.putBoolean("isNewVersion", false);
                edit.putString("versionName", "");
                edit.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
