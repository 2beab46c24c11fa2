/*
 * Lets the user pick a Wi-Fi network for a camera and send its password to the camera.
 * setUpListeners registers the receiver, then sends a GET for the wireless config through cmd902
 * under TAG_GET. Replies arrive as broadcasts that carry deviceId, tag and the raw HTTP text. A
 * GET reply fills apList through showNetworks. Tapping a row sets ssid, and OK sends a PUT under
 * TAG_SET. A PUT reply with status "0" sets RESULT_OK and closes the screen. The receiver stays
 * registered until onDestroy.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.entity.APListVO;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.velleno.q_100.R;
import com.velleno.q_100.adapter.WifiConfigAdapter;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks a camera sees (extra "did"); choosing one and giving its password makes the
 * camera join it. The result is RESULT_OK once the camera took the network.
 */
public class WifiConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The broadcast action on which the device layer delivers cmd902 replies.
     */
    private static final String GET_SET_CONFIG_BY_HTTP = "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP";
    /**
     * The tags tell apart the reply to the network list from the reply to the change.
     */
    private static final String TAG_GET = "WifiConfigActivity_GET";
    private static final String TAG_SET = "WifiConfigActivity_SET";
    private static final String PATH = "/Network/Wireless";

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvWifi;
    private EditText etPwd;
    private TextView tvSsid;
    private String did;
    /**
     * Null until a row is tapped; OK refuses to send while it is empty.
     */
    private String ssid;
    /**
     * The adapter holds this same instance, so showNetworks refills it in place and then notifies
     * the adapter.
     */
    private final List<APListVO> apList = new ArrayList<APListVO>();
    private WifiConfigAdapter adapter;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_config);
        did = getIntent().getStringExtra("did");
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        lvWifi = (ListView) findViewById(R.id.wifi_config_lv);
        etPwd = (EditText) findViewById(R.id.wifi_config_pwd_et);
        tvSsid = (TextView) findViewById(R.id.wifi_config_ssid_tv);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(R.string.wifi_config);
        adapter = new WifiConfigAdapter(this, apList);
        lvWifi.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        findViewById(R.id.wifi_config_ok).setOnClickListener(this);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name is taken; the password field keeps whatever was typed.
                ssid = apList.get(position).getSsid();
                tvSsid.setText(ssid);
            }
        });
        registerReceiver(receiver, new IntentFilter(GET_SET_CONFIG_BY_HTTP));
        DevicesManage.getInstance().cmd902(did, "GET " + PATH, TAG_GET);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.wifi_config_ok:
                String pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(ssid)) {
                    ToastUtil.showToast(this, getString(R.string.wifi_select));
                    return;
                }
                // htmlEncode escapes markup characters, so a network named A&B is sent as A&amp;B
                // and the XML stays well formed. An empty password is sent as an empty element.
                String body = "<Wireless Version=\"1.0\"><Enable>true</Enable><SSID>" + TextUtils.htmlEncode(ssid)
                        + "</SSID><Password>" + TextUtils.htmlEncode(pwd) + "</Password></Wireless>";
                // The command is laid out like an HTTP request: method and path, a blank line,
                // then the body.
                DevicesManage.getInstance().cmd902(did, "PUT " + PATH + "\r\n\r\n" + body, TAG_SET);
                break;
            default:
                break;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other cameras are ignored; with no did at all, every reply is ignored.
            if (did == null || !did.equals(intent.getStringExtra("deviceId"))) return;
            String tag = intent.getStringExtra("tag");
            String http = intent.getStringExtra("http");
            if (TAG_GET.equals(tag)) {
                // Anything but status 200, including a reply that could not be read, only shows
                // the failure toast.
                if (HttpUtils.getResponseCode(http) == 200) {
                    showNetworks(HttpUtils.getResponseXML(http));
                } else {
                    ToastUtil.showToast(WifiConfigActivity.this, getString(R.string.tips_wifi_connect_failed));
                }
            } else if (TAG_SET.equals(tag)) {
                RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                // "0" in the device's response status is the only success; any other code leaves
                // the screen open.
                if ("0".equals(status.statusCode)) {
                    ToastUtil.showToast(WifiConfigActivity.this, getString(R.string.wifi_set_ok));
                    WifiConfigActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(WifiConfigActivity.this, getString(R.string.tips_wifi_connect_failed));
                }
            }
        }
    };

    /** Lists the networks of the reply; the one the camera uses is ticked. */
    private void showNetworks(String xml) {
        // Cleared first, so a reply that cannot be parsed leaves an empty list, not the previous
        // one.
        apList.clear();
        try {
            Element root = XmlUtils.root(xml);
            // text takes the first SSID anywhere under the root in document order, so the camera's
            // current network has to come before the AP entries.
            String current = text(root, "SSID");
            // The Password element only tells whether a password is stored; its value is never
            // shown.
            boolean hasPassword = text(root, "Password").length() > 0;
            NodeList aps = root.getElementsByTagName("AP");
            for (int i = 0; i < aps.getLength(); i++) {
                Element ap = (Element) aps.item(i);
                APListVO vo = new APListVO(text(ap, "SSID"), text(ap, "Signal"));
                boolean used = vo.getSsid().equals(current);
                vo.setSelected(used);
                // Only the network in use can be marked as having a saved password.
                vo.setSavePassword(used && hasPassword);
                apList.add(vo);
            }
        } catch (Exception e) {
            LogManager.e("WifiConfigActivity", "bad reply: " + e.getMessage());
        }
        adapter.notifyDataSetChanged();
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        // A missing element yields "", and the text is trimmed, so " x " becomes "x".
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setUpListeners.
        unregisterReceiver(receiver);
    }
}
