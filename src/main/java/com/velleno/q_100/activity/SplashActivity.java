/*
 * Decides where the app goes at launch. If MainActivity already roots a running task, it brings
 * that activity forward and closes. Otherwise, on API 23 and above, it requests any missing
 * location, audio or storage permissions, looping through a settings-screen dialog until all are
 * granted. It then waits half a second and opens CipherTrunkActivity or LoginActivity, passing on
 * the notification extras read in setContentView. The shared-preferences field session is set in
 * setUpListeners before any path reads it.
 */
package com.velleno.q_100.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.velleno.q_100.R;
import com.velleno.q_100.util.LanguageTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    @SuppressLint("NewApi")
    @Override
    public void setContentView(Bundle savedInstanceState) {
        // getStringExtra returns null when an extra is absent, which replaces the "" defaults, so
        // later code checks for null before forwarding.
        notiDid = getIntent().getStringExtra("noti_did");
        notiChannel = getIntent().getStringExtra("noti_channel");
    }

    @Override
    public void setUpView() {
    }

    @Override
    public void setUpListeners() {
        // This must run before goLogin, whose delayed runnable reads autoLogin and securityEnable
        // from session.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        if (isExsitMianActivity(MainActivity.class)) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity instance and drops
            // anything above it, rather than stacking a second copy.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            startCheckPermission();
        }else{
            goLogin();
        }
    }

    private void goLogin() {
        // The runnable fires after 500 ms and finishes the splash before starting the next screen,
        // so the splash is not left on the back stack.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                finish();
                // Both preferences must be true to open CipherTrunkActivity. Either one missing or
                // false leads to LoginActivity.
                if (session.getBoolean("autoLogin", false) && session.getBoolean("securityEnable", false)) {
                    Intent bIntent = new Intent(SplashActivity.this, CipherTrunkActivity.class);
                    // Extras are forwarded only when notiDid is non-null and non-empty.
                    // notiChannel then goes along even if it is null.
                    if (null != notiDid && notiDid.length() > 0) {
                        bIntent.putExtra("noti_did", notiDid);
                        bIntent.putExtra("noti_channel", notiChannel);
                    }
                    startActivity(bIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Intent bIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    if (null != notiDid && notiDid.length() > 0) {
                        bIntent.putExtra("noti_did", notiDid);
                        bIntent.putExtra("noti_channel", notiChannel);
                    }
                    startActivity(bIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }, 500);
        // This runs at once, before the delayed runnable. It stores country 1 for simplified
        // Chinese and 2 for every other language, and commit writes synchronously.
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        SharedPreferences.Editor editor = pre.edit();
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            editor.putInt("country", 1);
        } else {
            editor.putInt("country", 2);
        }
        editor.commit();
    }

    /**
     * 申请动态权限
     */
    private static final int PERMISSION_CAMERA    = 1001;
    private static final int PERMISSION_LOCATION  = 1002;
    private static final int PERMISSION_MICROPHONE = 1003;
    private static final int PERMISSION_STORAGE = 1004;
    private static final int PERMISSION_ALL = 1005;

    private static final int REQUEST_SETTING = 1006;

    private SharedPreferences session;
    //所需的全部权限
    private String[] requestPermissionArray = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Rebuilt on each check, holding only the permissions still denied.
     */
    private List<String> noPermissionList = new ArrayList<>();
    /**
     * Blocks a second settings launch until onActivityResult resets it.
     */
    private boolean isGoSetttings = false;
    /**
     * Blocks a second tips dialog. It is reset at the start of each permission check.
     */
    private boolean isShowTips = false;

    /**
     * 检查应该添加的权限
     */
    private void startCheckPermission() {
        /*********************记录未获取权限************************/
        isShowTips = false;
        // Cleared first so repeated checks after returning from settings do not accumulate old
        // entries.
        noPermissionList.clear();
        for(int i = 0;i<requestPermissionArray.length;i++){
            if (ContextCompat.checkSelfPermission(this, requestPermissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(requestPermissionArray[i]);
            }
        }
        if(noPermissionList.size() > 0){
            // Only the missing permissions are requested, all under PERMISSION_ALL, which
            // onRequestPermissionsResult matches on.
            ActivityCompat.requestPermissions(this,noPermissionList.toArray(new String[noPermissionList.size()]),PERMISSION_ALL);
        }else {
            goLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_ALL:
                // A single denial shows the dialog and returns. goLogin is reached only when every
                // result is granted, or when grantResults is empty and the loop does not run.
                for (int i=0;i<grantResults.length;i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        showPermissionTipsDialog();
                        return;
                    }
                }
                goLogin();
                break;
        }
    }

    /**
     * 提示用户跳转到设置界面去开启所有权限，提示对话框
     */
    private void showPermissionTipsDialog(){
        // Both dialog buttons leave the splash waiting: Cancel closes it, and settings resumes
        // through onActivityResult.
        if(!isShowTips){
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.permission_title))
                    .setMessage(getString(R.string.permission_content)+"\n"+getString(R.string.permission_detail2)+"\n"+getString(R.string.permission_detail3)+"\n"+getString(R.string.permission_detail4))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel finishes the splash without continuing to login.
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startAppSettings();
                        }
                    }).show();

            isShowTips = true;
        }
    }

    // 启动应用的设置
    private void startAppSettings() {
        if(!isGoSetttings){
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // The result comes back with REQUEST_SETTING, which triggers a fresh permission check.
            startActivityForResult(intent,REQUEST_SETTING);

            isGoSetttings = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SETTING){
            // The flag is reset before rechecking. If permissions are still missing, they are
            // requested again, and a new denial can show the dialog again because
            // startCheckPermission clears isShowTips.
            isGoSetttings = false;
            startCheckPermission();
        }
    }

    // Checks whether the given activity is the base activity of one of the running tasks
    private boolean isExsitMianActivity(Class<?> activity) {
        boolean result = false;
        try {
            Intent intent = new Intent(this, activity);
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            if (cmpName != null) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Up to 10 tasks are inspected. Since API 21 this deprecated call returns only the
                // caller's own tasks.
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    // Matches on the task's root activity only, so a MainActivity sitting higher
                    // in a task does not count.
                    if (taskInfo.baseActivity.equals(cmpName)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing service, is treated as MainActivity not running, and
            // the normal launch path is taken.
            return false;
        }
        return result;
    }

    /**
     * These defaults are replaced with the launch intent's extras in setContentView.
     */
    private String notiDid = "";
    private String notiChannel = "";

}
