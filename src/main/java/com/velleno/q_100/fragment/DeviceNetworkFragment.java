/*
 * Edits the device's first network interface. GET fills the switches, address fields and MAC from
 * the parsed IPADDRESS. The two switch listeners disable the fields that DHCP or automatic DNS
 * supply. The activity's top-right image calls callback, which copies the switches and trimmed
 * fields back into the same IPADDRESS object and PUTs it to the path it was read from.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.model.xmlconfig.IPADDRESS;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

/**
 * The device's network interface: DHCP or a fixed address, mask and gateway, automatic or fixed
 * DNS servers; the MAC address is shown. The right top image saves.
 */
public class DeviceNetworkFragment extends BaseDeviceConfigFragment implements
        DeviceConfigActivity.OnSaveIVClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String NET_PATH = "/Network/Interfaces/1";
    private Switch switchDhcp;
    private EditText etIp;
    private EditText etMask;
    private EditText etGateway;
    private Switch switchDns;
    private EditText etDns1;
    private EditText etDns2;
    private TextView tvMac;
    /**
     * Null until the first reply. It keeps every parsed field, so values this page does not show
     * (apart from MAC, which it only displays) stay as the device sent them.
     */
    private IPADDRESS ip;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_network, container, false);
        switchDhcp = (Switch) view.findViewById(R.id.dev_net_dhcp);
        etIp = (EditText) view.findViewById(R.id.dev_net_ip);
        etMask = (EditText) view.findViewById(R.id.dev_net_mask);
        etGateway = (EditText) view.findViewById(R.id.dev_net_gateway);
        switchDns = (Switch) view.findViewById(R.id.dev_net_dns);
        etDns1 = (EditText) view.findViewById(R.id.dev_net_dns1);
        etDns2 = (EditText) view.findViewById(R.id.dev_net_dns2);
        tvMac = (TextView) view.findViewById(R.id.dev_net_mac);
        // Set here, before any data, so the user's toggles also enable and disable the fields.
        switchDhcp.setOnCheckedChangeListener(this);
        switchDns.setOnCheckedChangeListener(this);
        return view;
    }

    /**
     * Addresses the device gets by itself (DHCP on, DNS automatic) are not edited.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only two switches are registered, so any button other than switchDhcp is the DNS switch.
        if (buttonView == switchDhcp) {
            etIp.setEnabled(!isChecked);
            etMask.setEnabled(!isChecked);
            etGateway.setEnabled(!isChecked);
        } else {
            etDns1.setEnabled(!isChecked);
            etDns2.setEnabled(!isChecked);
        }
    }

    @Override
    protected void initData() {
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + NET_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        if (root.contains("NetworkInterface")) {
            dismissDialog();
            ip = XmlUtils.parseIPAddress(xml);
            switchDhcp.setChecked("true".equalsIgnoreCase(ip.DHCP_Enable));
            // setChecked notifies the listener only when the state actually changes. The direct
            // call makes sure the fields' enabled state also matches when the loaded value equals
            // the switch's current state.
            onCheckedChanged(switchDhcp, switchDhcp.isChecked());
            etIp.setText(ip.ipAddress);
            etMask.setText(ip.SubnetMask);
            etGateway.setText(ip.Gateway);
            switchDns.setChecked("true".equalsIgnoreCase(ip.DNS_Enable));
            onCheckedChanged(switchDns, switchDns.isChecked());
            etDns1.setText(ip.DNS_PrimaryDNS);
            etDns2.setText(ip.DNS_SecondaryDNS);
            tvMac.setText(ip.MacAddress);
        }
    }

    /**
     * Saves the page.
     */
    @Override
    public void callback() {
        // Nothing is saved before the device's settings have been read.
        if (ip == null) {
            return;
        }
        ip.DHCP_Enable = switchDhcp.isChecked() ? "true" : "false";
        // Disabled fields are saved as well; they still show the values the device reported. Text
        // is only trimmed and is not checked as an address.
        ip.ipAddress = etIp.getText().toString().trim();
        ip.SubnetMask = etMask.getText().toString().trim();
        ip.Gateway = etGateway.getText().toString().trim();
        ip.DNS_Enable = switchDns.isChecked() ? "true" : "false";
        ip.DNS_PrimaryDNS = etDns1.getText().toString().trim();
        ip.DNS_SecondaryDNS = etDns2.getText().toString().trim();
        put(NET_PATH, PutXMLString.getIPAddressXml(ip));
    }
}
