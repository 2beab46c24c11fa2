/*
 * Lets the user pick a cloud firmware image for one device and drives the download-then-upgrade
 * sequence by sending HTTP-style request text through DevicesManage.cmd902 and reacting to the
 * replies, which arrive as broadcasts. Tapping a firmware row sends a download-start request
 * carrying a passport token. A zero status opens a three-step progress dialog and starts a timer
 * that polls download status every two seconds. When the status reports the download as finished,
 * the upgrade-start request goes out, and a zero reply starts a second timer that polls the
 * upgrade result. The receiver, the timers and the dialogs share curPassport, did and lvList;
 * lvList stays empty until showStepDialog fills it, and the receiver drops progress replies while
 * it is empty.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.ppcs_api.Update_Service;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.q_100.model.xmlconfig.UPDATE_RESULT;
import com.velleno.q_100.model.xmlconfig.UPDATE_STATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mLeftBtn,mRightBtn;
    private TextView mTitle;
    private LinearLayout layoutMore;
    private ListView lv;
    private UpdateAdapter adapter;

    /**
     * Firmware rows shown by UpdateAdapter; replaced by the launching intent's "list" extra, then
     * refilled in place when a full-list reply arrives.
     */
    private List<UPDATE_FIRMWARE> listData = new ArrayList<>();
    private Map<Integer,Boolean> selectMap = new HashMap<>();
    /**
     * Waiting dialog shown while a request is pending; it is closed either by the matching reply
     * or by the timeout runnable.
     */
    private Dialog defaultDialog;
    private Timer mTimer;
    /**
     * Name of the firmware the user last chose; while it is empty the iv_right_back click sends
     * nothing.
     */
    private String curFirm = "";
    /**
     * Ten-character token that identifies one download on the device; it is sent with the status,
     * upgrade, result and terminate requests and handed to Update_Service.
     */
    private String curPassport = "";
    private String did = "";
    /**
     * Each request constant is paired with a marker: GET replies are recognised by a substring of
     * the reply body, and PUT replies by a substring of the ResponseStatus requestURL.
     */
    private static final String GET_LIST_ALL = "GET /System/CloudUpgradeFirmwareList?VersionType=all";
    private static final String GET_LIST_ALL_XML = "FirmwareList";

    private static final String PUT_DOWNSTART = "PUT /System/CloudUpgradeDownloadStart";
    private static final String PUT_DOWNSTART_XML = "/System/CloudUpgradeDownloadStart";

    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_DOWNSTATE_XML  = "Status";

    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";

    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String GET_RESULT_XML = "UpgradeStatus";

    private static final String PUT_CANCEL = "PUT /System/CloudUpgradeDownloadTerminate";
    private static final String PUT_CANCEL_XML = "/System/CloudUpgradeDownloadTerminate";

    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";
    private CustomDialog stepDialog;
    private StepAdapter stepAdapter;
    private ListView stepLv;
    private Timer statusTimer,resultTimer;
    /**
     * Always holds the rows in the order one, two, three once filled; StepAdapter renders it and
     * updateList swaps single rows by position.
     */
    private List<UpdateActivity.StepBean> lvList = new ArrayList<>();
    /**
     * Last step this screen reached, passed as the "step" extra to Update_Service: "one" once
     * polling starts, "two" once the upgrade is accepted.
     */
    private String serviceStep = "";
    /**
     * Default shared preferences holding the saved passport under "update_big" and the reuse flag
     * under "update_big_false".
     */
    private SharedPreferences session;
    /**
     * Becomes true when the device accepts the upgrade-start request; from then on the cancel
     * button only shows a message.
     */
    private boolean isDownloaded = false;


    private final static int TIME_OUT = 0;

    /**
     * Reads the firmware list and device id from the launching intent, registers the receiver
     * before any request can be sent, and builds the shared waiting dialog once.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update);
        listData = (ArrayList<UPDATE_FIRMWARE>) getIntent().getSerializableExtra("list");
        did = getIntent().getStringExtra("did");
        // Registered here and unregistered in onDestroy, so replies are handled only while this
        // screen exists.
        regFilter();
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // The dialog cannot be dismissed by the user; only reply handling or the timeout
            // runnable closes it.
            defaultDialog.setCancelable(false);
        }

        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView)findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView)findViewById(R.id.iv_right_back);
        mTitle = (TextView)findViewById(R.id.tv_top_title);
        layoutMore  = (LinearLayout)findViewById(R.id.dev_update_more);
        lv = (ListView) findViewById(R.id.acti_update_lv);
        adapter = new UpdateAdapter(this);
        lv.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutMore.setOnClickListener(this);

        mTitle.setText(getString(R.string.dev_cloud_upgrad));

    }

    //=====================================================================控制事件
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dev_update_more:

                // GET requests end with " HTTP/1.1" on the request line; the last argument is the
                // bare request text.
                DevicesManage.getInstance().cmd902(did,GET_LIST_ALL + " HTTP/1.1",GET_LIST_ALL);
                defaultDialog.show();
                // Removing the pending runnable first keeps a single timeout armed; if the dialog
                // is still up after 10 s, the runnable ends in the handler branch that dismisses
                // it and closes the screen.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable,1000 * 10);
                break;

            case R.id.iv_right_back:
                if(curFirm.length() > 0){
                    // Takes the first ten characters of a random UUID string; the format is
                    // 8-4-4-4-12 hex, so a value looks like "3f2a9c1e-4", including the first
                    // hyphen.
                    curPassport = UUID.randomUUID().toString().substring(0, 10);
                    // PUT requests have no " HTTP/1.1" suffix, and their XML body follows the
                    // request line after a blank line ("\r\n\r\n").
                    String text = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm,curPassport);
                    DevicesManage.getInstance().cmd902(did,text,PUT_DOWNSTART);
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable,1000 * 10);
                }
                break;

        }
    }


    /**
     * With name "fw" and passport "abc", this yields
     * "<Action>\n<FirmwareName>fw</FirmwareName>\n<Passport>abc</Passport>\n</Action>\n"; values
     * are inserted as given, without XML escaping.
     */
    private String getDownloadStartXml(String firmwareName,String passport){
        return String.format("<Action>\n<FirmwareName>%1$s</FirmwareName>\n<Passport>%2$s</Passport>\n</Action>\n",
                firmwareName,passport);
    }




    private void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver,filter);
    }

    /**
     * The branch order matters: "Status" is a substring of both "ResponseStatus" and
     * "UpgradeStatus", so the download-status check must stay last or it would catch those
     * replies.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String httpMsg = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    // The body is extracted from the raw reply before the device check; a null
                    // body ends handling.
                    String httpInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(httpMsg));
                    String did = intent.getStringExtra("deviceId");
                    // The broadcast is shared by all devices, so replies tagged with another
                    // device id are ignored.
                    if(did == null || !did.equals(UpdateActivity.this.did))
                        return;
                    if(httpInfo==null) return;
                    LogManager.e("dev_",httpMsg);
                    if(httpInfo.contains(GET_LIST_ALL_XML)){
                        defaultDialog.dismiss();
                        RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(httpMsg));
                        List<UPDATE_FIRMWARE> list = XmlUtils.parseFirmwares(HttpUtils.getResponseXML(httpMsg));
                        // A non-empty list replaces the shown rows and hides the "more" entry; a
                        // null or empty list only shows a toast and leaves the current rows.
                        if(list!=null&&list.size()>0){
                            layoutMore.setVisibility(View.GONE);
                            listData.clear();
                            listData.addAll(list);
                            adapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_no_data));
                        }
                    }else if(httpInfo.contains("ResponseStatus")){
                        RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(httpMsg));
                        // requestURL tells which PUT this status belongs to: download start,
                        // upgrade start or terminate.
                        if (response.requestURL.contains(PUT_DOWNSTART_XML)) {
                            defaultDialog.dismiss();
                            // Zero means the device accepted the download, so the progress dialog
                            // opens and status polling begins.
                            if ("0".equals(response.statusCode)) {
                                showStepDialog();
                            } else if (response.statusCode.equals("18028")) {
                                // 18028: download data size exceeds the maximum
                                ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_big));
                                // Sets the flag that makes the next row tap reuse the saved
                                // passport.
                                session.edit().putBoolean("update_big_false",true).commit();
                            }else if (response.statusCode.equals("18013")||response.statusCode.equals("18014")||
                                    response.statusCode.equals("18017")||response.statusCode.equals("18032")) {
                                // These codes show the conflict message and close the screen.
                                ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_conflict));
                                finish();
                            }else if(response.statusCode.startsWith("180")){
                                Toast.makeText(UpdateActivity.this,
                                        String.format(getString(R.string.dev_cloud_tip_exception),response.statusCode),Toast.LENGTH_LONG).show();
                            }
                        }else if(response.requestURL.contains(PUT_UPGRADE_XML)){
                            // Ignored unless the progress dialog has filled lvList, because
                            // updateList needs three rows.
                            if(lvList.size()==0) return;
                            if("0".equals(response.statusCode)){    //开始升级
                                isDownloaded = true;
                                serviceStep = "two";
                                StepBean stepTwo = new StepBean("two",getString(R.string.dev_cloud_upgrade_set),true);
                                updateList("two",stepTwo);
                                resultTimer = new Timer();
                                // Result polling waits 30 s before the first query, then repeats
                                // every 5 s.
                                resultTimer.schedule(new ResultTask(),1000 * 30,1000 * 5);
                            }else if(response.statusCode.equals("18034")){
                                ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_version_error));
                                if(stepDialog!=null) stepDialog.dismiss();
                                finish();
                            }
                        }else if(response.requestURL.contains(PUT_CANCEL_XML)){
                            // Dismissing the waiting dialog also makes the pending timeout
                            // runnable do nothing, so the screen stays open after a terminate
                            // reply.
                            if(defaultDialog!=null) defaultDialog.dismiss();
                            boolean suc = "0".equals(response.statusCode);
                        }else if (response.statusCode.equals("18015")) {
                            if(statusTimer!=null) statusTimer.cancel();
                            ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_net_error));
                            finish();
                        }else if(response.statusCode.startsWith("180")){
                            Toast.makeText(UpdateActivity.this,
                                    String.format(getString(R.string.dev_cloud_tip_exception),response.statusCode),Toast.LENGTH_LONG).show();
                            if(statusTimer!=null) statusTimer.cancel();
                        }
                    }else if(httpInfo.contains(GET_RESULT_XML)){
                        if(lvList.size()==0) return;
                        // The first result reply stops result polling whatever it says; a non-200
                        // code or a non-zero Status leaves the dialog open with no further
                        // queries.
                        resultTimer.cancel();
                        UPDATE_RESULT result = XmlUtils.parseUpdateResult(HttpUtils.getResponseXML(httpMsg));
                        int httpCode = HttpUtils.getResponseCode(httpMsg);
                        if(200==httpCode&&result!=null){
                            if("0".equals(result.Status)){
                                ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_upgrad_suc));
                                StepBean stepThree = new StepBean("three",getString(R.string.dev_cloud_upgrad_suc),true);
                                updateList("three",stepThree);
                                // The 3 s delay keeps the completed step visible before the dialog
                                // and screen close.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        stepDialog.dismiss();
                                        finish();
                                    }
                                },1000 * 3);

                            }
                        }
                    }else if(httpInfo.contains(GET_DOWNSTATE_XML)){
                        if(lvList.size()==0) return;
                        // Status "1" means downloading, "2" finished and "3" failed; "0" changes
                        // nothing, and polling continues.
                        UPDATE_STATUS status = XmlUtils.parseUpdateStatus(HttpUtils.getResponseXML(httpMsg));
                        if(status.Status.equals("1")){   //下载中
                            int sentSize = Integer.parseInt(status.SentSize);
                            int totalSize = Integer.parseInt(status.TotalSize);
                            // The float cast avoids integer division, and rounding ten times the
                            // percent gives one decimal: 1,234,567 of 10,000,000 gives 123.4567,
                            // which rounds to 123 and shows as 12.3%.
                            float rate = Math.round((float)sentSize / totalSize * 100f * 10f) / 10f;
                            StepBean stepOne = new StepBean("one",getString(R.string.dev_cloud_downing) + " " + rate + "%",true);
                            updateList("one",stepOne);
                        }else if(status.Status.equals("0")){

                        }else if(status.Status.equals("2")){    //下载完成，升级中
                            StepBean stepOne = new StepBean("one",getString(R.string.dev_cloud_download),true);
                            updateList("one",stepOne);
                            // Polling stops before the upgrade-start request so later ticks send
                            // no more status queries.
                            statusTimer.cancel();
                            String text = PUT_UPGRADE + "\r\n\r\n" + getUpdateStartXml(curPassport);
                            DevicesManage.getInstance().cmd902(did,text,PUT_UPGRADE);
                        }else if(status.Status.equals("3")){    //下载出现异常
                            // A failed download stops polling, closes the dialog and leaves the
                            // screen.
                            ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_download_fail));
                            statusTimer.cancel();
                            if(stepDialog!=null)
                                stepDialog.dismiss();
                            finish();
                        }

                    }
                    break;
            }
        }
    };





    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null)
            unregisterReceiver(receiver);
        if(statusTimer!=null) statusTimer.cancel();
        if(resultTimer!=null) resultTimer.cancel();
    }

    /**
     * Fills lvList with three rows (only the first highlighted), shows a non-cancelable dialog,
     * wires its background and cancel actions, then starts polling. lvList should be empty on
     * entry, since updateList reads only positions 0 to 2.
     */
    private void showStepDialog(){
        lvList.add(new StepBean("one",getString(R.string.dev_cloud_downing),true));
        lvList.add(new StepBean("two",getString(R.string.dev_cloud_upgrade_set),false));
        lvList.add(new StepBean("three",getString(R.string.dev_cloud_upgrad_suc),false));

        stepDialog = new CustomDialog(this,R.style.CommonDialogStyle,R.layout.dialog_update);
        stepDialog.setCanceledOnTouchOutside(false);
        stepDialog.setCancelable(false);
        stepDialog.show();
        stepLv = (ListView) stepDialog.findViewById(R.id.dialog_update_lv);
        stepAdapter = new StepAdapter(this);
        stepLv.setAdapter(stepAdapter);
        //点击背景
        stepDialog.findViewById(R.id.dialog_update_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("com.torbemex.ppcs_api.Update_Service.START_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("did",did);
                intent.putExtra("passport",curPassport);
                intent.putExtra("step",serviceStep);
                startService(intent);
                stepDialog.dismiss();
                if(statusTimer!=null)  statusTimer.cancel();
                if(resultTimer!=null) resultTimer.cancel();
                finish();
            }
        });
        // 取消下载
        stepDialog.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the upgrade has been accepted, cancelling is refused.
                if(isDownloaded){
                    ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_upgrade_set));
                    return;
                }
                new AlertDialog.Builder(UpdateActivity.this)
                        .setMessage(R.string.dev_update_cancel_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Sends terminate with the current passport and sets the reuse
                                // flag. Clearing lvList makes later progress replies be dropped,
                                // and the waiting dialog stays up until the terminate reply or the
                                // 10 s timeout.
                                String text = PUT_CANCEL + "\r\n\r\n" + getTerminateXml();
                                DevicesManage.getInstance().cmd902(did,text,PUT_CANCEL);
                                session.edit().putBoolean("update_big_false",true).commit();
                                stepDialog.dismiss();
                                statusTimer.cancel();
                                lvList.clear();
                                if(defaultDialog!=null){
                                    defaultDialog.show();
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable,1000 * 10);
                                }
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        //启动定时器循环发送查询状态命令
        statusTimer = new Timer();
        // The first query goes out after 2 s and then every 2 s, on the Timer's own thread.
        statusTimer.schedule(new StatusTimerTask(),1000 * 2,1000 * 2);
        serviceStep = "one";
    }

    private String getUpdateStartXml(String passport){
        return String.format("<Action>\n<Passport>%1$s</Passport>\n</Action>\n",
                passport);
    }

    /**
     * Same body as getUpdateStartXml, but it reads curPassport at call time instead of taking a
     * parameter.
     */
    private String getTerminateXml(){
        return String.format("<Action>\n<Passport>%1$s</Passport>\n</Action>\n",
                curPassport);
    }

    /**
     * Replaces one of the three rows by key ("one", "two" or "three") and keeps the other two in
     * place. lvList must hold three rows or get throws IndexOutOfBoundsException; an unknown key
     * leaves the rows unchanged but still refreshes the view.
     */
    public void updateList(String stepOpt,UpdateActivity.StepBean step){
        UpdateActivity.StepBean stepOne = lvList.get(0);
        UpdateActivity.StepBean stepTwo = lvList.get(1);
        UpdateActivity.StepBean stepThree = lvList.get(2);
        if("one".equals(stepOpt)){
            lvList.clear();
            lvList.add(step);
            lvList.add(stepTwo);
            lvList.add(stepThree);
        }else if("two".equals(stepOpt)){
            lvList.clear();
            lvList.add(stepOne);
            lvList.add(step);
            lvList.add(stepThree);
        }else if("three".equals(stepOpt)){
            lvList.clear();
            lvList.add(stepOne);
            lvList.add(stepTwo);
            lvList.add(step);
        }
        stepAdapter.notifyDataSetChanged();
    }
    /**
     * 查询更新状态定时器
     */
    class StatusTimerTask extends TimerTask{
        @Override
        public void run() {
            String text = GET_DOWNSTATE + curPassport;
            DevicesManage.getInstance().cmd902(did,text + " HTTP/1.1",GET_DOWNSTATE);
        }
    }

    class ResultTask extends TimerTask{
        @Override
        public void run() {
            String text = GET_RESULT + curPassport;
            DevicesManage.getInstance().cmd902(did,text + " HTTP/1.1",GET_RESULT);
        }
    }

    /**
     * TIME_OUT shows a timeout toast and dismisses the waiting dialog; SET_DOWN returns the
     * passport to the caller and closes; any other code dismisses a showing dialog and closes the
     * screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(UpdateActivity.this,getString(R.string.channel_request_timeout));
                if(defaultDialog.isShowing())
                    defaultDialog.dismiss();
            }else if(msg.what == SET_DOWN){
                Intent intent = new Intent();
                intent.putExtra("passport",curPassport);
                setResult(RESULT_OK,intent);
                finish();
            }else{
                if(defaultDialog.isShowing()) {
                    defaultDialog.dismiss();
                    finish();
                }
            }
        }
    };

    private final static int SET_DOWN = 1;
    /**
     * Posts message -1 only if the waiting dialog is still showing, meaning no reply has dismissed
     * it; -1 matches neither named code, so the handler's last branch runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(-1);
            }
        }
    };





    //=======================================================================适配器
    class UpdateAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public UpdateAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final UPDATE_FIRMWARE bean = listData.get(i);
            UpdateActivity.UpdateAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new UpdateActivity.UpdateAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_new, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_update_name);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.item_update_desc);
                holder.tvSize = (TextView) convertView.findViewById(R.id.item_update_size);
                holder.tvDownload = (TextView) convertView.findViewById(R.id.item_update_start);
                convertView.setTag(holder);
            } else {
                holder = (UpdateActivity.UpdateAdapter.ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(bean.Version);
            // The leading spaces indent the description text.
            holder.tvDesc.setText("        "+bean.langEn);
            // Whole megabytes by integer division: 15,728,640 bytes shows "15 Mb", and anything
            // under 1,048,576 bytes shows "0 Mb".
            int size = Integer.parseInt(bean.TotalSize);
            size = size/1024/1024;
            holder.tvSize.setText(size+" Mb");
            holder.tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No new download starts while Update_Service.isUpdate is true.
                    if(Update_Service.isUpdate){
                        ToastUtil.showToast(UpdateActivity.this,getString(R.string.dev_cloud_conflict));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.torbemex.ppcs_api.Update_Service.START_SERVICE");
                    intent.setPackage(getPackageName());
                    // Stops any running update service before this screen starts its own download.
                    stopService(intent);
                    curFirm = bean.Name;
                    // A false flag creates and saves a new passport; a true flag reuses the one
                    // stored under "update_big". Since the flag is set true after every send,
                    // later taps reuse the stored passport.
                    if(!session.getBoolean("update_big_false",false)){  //新生成并保存 passport
                        curPassport = UUID.randomUUID().toString().substring(0, 10);
                        session.edit().putString("update_big",curPassport).commit();
                        session.edit().putBoolean("update_big_false",false).commit();
                    }else{                                             //沿用已保存的 passport
                        curPassport = session.getString("update_big","");
                    }
                    String text = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm,curPassport);
                    DevicesManage.getInstance().cmd902(did,text,PUT_DOWNSTART);
                    session.edit().putBoolean("update_big_false",true).commit();
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    // This path allows 15 s for the reply, while the other request paths allow 10
                    // s.
                    handler.postDelayed(runnable,1000 * 15);
                }
            });
            return convertView;
        }


        class ViewHolder {
            public TextView tvName;
            public TextView tvDesc;
            public TextView tvSize;
            public TextView tvDownload;
        }
    }


    /**
     * One progress row: step is its key ("one", "two" or "three"), desc its label, and operate
     * marks it highlighted.
     */
    class StepBean {
        public String step;
        public String desc;
        public boolean operate;
        public StepBean(String step,String desc,boolean operate){
            this.step = step;
            this.desc = desc;
            this.operate = operate;
        }
    }

    class StepAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public StepAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lvList.size();
        }

        @Override
        public Object getItem(int i) {
            return lvList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final UpdateActivity.StepBean bean = lvList.get(i);
            UpdateActivity.StepAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new UpdateActivity.StepAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_step, null);
                holder.ivCur = (ImageView) convertView.findViewById(R.id.item_update_step_iv);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.item_update_step_title);
                convertView.setTag(holder);
            } else {
                holder = (UpdateActivity.StepAdapter.ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(bean.desc);
            if(bean.operate){
                holder.tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.ivCur.setBackgroundResource(R.drawable.lv_update_circle_sel);
            }
            return convertView;
        }


        class ViewHolder {
            public ImageView ivCur;
            public TextView tvTitle;
        }
    }
}
