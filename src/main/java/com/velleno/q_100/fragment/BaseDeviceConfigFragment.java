package com.velleno.q_100.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.HVRChannelsActivity;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

import java.util.List;

/**
 * What the device settings pages share, as DeviceIRCutFragment and DeviceAlarmAudioFragment do it:
 * the device at the FList position, requests through cmd902 under a busy dialog with a 10 s
 * timeout (a timeout closes the page), the GET_SET_CONFIG_BY_HTTP receiver filtered on the device
 * id (an unsupported request closes the page), the ResponseStatus of a PUT told by a toast, and
 * for multi-channel pages the 1-based curChannel chosen through HVRChannelsActivity.
 */
public abstract class BaseDeviceConfigFragment extends BaseFragment {

    /**
     * Index into FList; set through setPosition before initData runs.
     */
    protected int position;
    protected DeviceInfo dev;
    protected String curChannel = "1";
    protected Dialog defaultDialog;
    private final Handler handler = new Handler();
    private boolean registered;

    /**
     * Runs 10 s after a request; a busy dialog still showing means no reply came.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null && defaultDialog != null && defaultDialog.isShowing()) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                defaultDialog.dismiss();
                mActivity.finish();
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String did = intent.getStringExtra("deviceId");
            if (did == null || dev == null || !did.equals(dev.getDid()) || mActivity == null) {
                return;
            }
            String info = intent.getStringExtra("http");
            if (!HttpUtils.checkInvalid(info)) {
                defaultDialog.dismiss();
                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                mActivity.finish();
                return;
            }
            info = HttpUtils.getResponseXML(info);
            String root = HttpUtils.getHttpXmlInfo(info);
            // Without XML the dialog stays up and the timeout handles it.
            if (root == null) {
                return;
            }
            if (root.contains("ResponseStatus")) {
                onResponse(XmlUtils.parseResponse(info));
            } else {
                onReply(root, info);
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Resolves the device and registers the receiver; pages call it first in initData.
     */
    protected void initDevice() {
        dev = FList.getInstance().get(position);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    /**
     * Sends one request ("GET path" or "PUT path\r\n\r\nbody") under the busy dialog.
     */
    protected void send(String request) {
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
        DevicesManage.getInstance().cmd902(dev.getDid(), request, "");
    }

    protected void put(String path, String body) {
        send("PUT " + path + "\r\n\r\n" + body);
    }

    protected void dismissDialog() {
        if (defaultDialog != null) {
            defaultDialog.dismiss();
        }
    }

    /**
     * A settings reply, told apart by its root element name.
     */
    protected abstract void onReply(String root, String xml);

    /**
     * The answer to a PUT: statusCode "0" is success.
     */
    protected void onResponse(RESPONSESTATUS status) {
        dismissDialog();
        if ("0".equals(status.statusCode)) {
            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
        } else {
            ToastUtil.showToast(mActivity, getString(R.string.modify_error));
        }
    }

    /**
     * Opens the channel picker; the chosen channel comes back in onActivityResult.
     */
    protected void pickChannel() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", "" + dev.getChannelSize());
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            int channel = data.getIntExtra("channel", 0);
            if (channel > 0 && !curChannel.equals("" + channel)) {
                curChannel = "" + channel;
                load();
            }
        }
    }

    /**
     * Sends the GET requests that fill the page for curChannel.
     */
    protected abstract void load();

    /**
     * Shows the choices in the spinner, with the device's own value added when it is not one of
     * them, and selects that value.
     */
    protected void fillSpinner(Spinner spinner, List<String> items, String value) {
        if (value != null && value.length() > 0 && !items.contains(value)) {
            items.add(value);
        }
        spinner.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setSelection(Math.max(items.indexOf(value), 0));
    }

    protected static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        if (registered) {
            getActivity().unregisterReceiver(receiver);
            registered = false;
        }
        super.onDestroy();
    }
}
