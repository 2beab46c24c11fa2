/*
 * Reads the device's alarm e-mail settings with a GET of /Network/Email, shows them in the form,
 * and writes the edited form back with a PUT to the same path. initData sends the GET. onReply
 * parses the reply into the email field and fills every widget from it. callback copies the
 * widgets back into that same parsed object and sends it with getEmailXml. onReply is the only
 * place that sets email, so saving does nothing until a reply has been shown. Since callback edits
 * the parsed object in place rather than building a new one, anything it does not touch keeps the
 * parsed value.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.model.xmlconfig.EMAIL;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

/**
 * The e-mail the device sends on an alarm: SMTP server, sender account, three recipients, subject,
 * text, whether the snapshot goes along, and the interval. The right top image saves.
 */
public class DeviceEmailFragment extends BaseDeviceConfigFragment implements
        DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * One path serves both the GET in load and the PUT in callback, so the save writes back the
     * resource that was read.
     */
    private static final String EMAIL_PATH = "/Network/Email";
    private Switch switchEnable;
    private EditText etServer;
    private EditText etPort;
    private CheckBox cbTls;
    private EditText etSender;
    private EditText etPwd;
    private EditText etReceiver1;
    private EditText etReceiver2;
    private EditText etReceiver3;
    private EditText etTopic;
    private EditText etMessage;
    private CheckBox cbImg;
    private EditText etInterval;
    /**
     * Null until the first Email reply arrives; callback uses it as the guard for saving.
     */
    private EMAIL email;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_email, container, false);
        switchEnable = (Switch) view.findViewById(R.id.dev_email_enable);
        etServer = (EditText) view.findViewById(R.id.dev_email_server);
        etPort = (EditText) view.findViewById(R.id.dev_email_port);
        cbTls = (CheckBox) view.findViewById(R.id.dev_email_tls);
        etSender = (EditText) view.findViewById(R.id.dev_email_sender);
        etPwd = (EditText) view.findViewById(R.id.dev_email_pwd);
        etReceiver1 = (EditText) view.findViewById(R.id.dev_email_receiver1);
        etReceiver2 = (EditText) view.findViewById(R.id.dev_email_receiver2);
        etReceiver3 = (EditText) view.findViewById(R.id.dev_email_receiver3);
        etTopic = (EditText) view.findViewById(R.id.dev_email_topic);
        etMessage = (EditText) view.findViewById(R.id.dev_email_message);
        cbImg = (CheckBox) view.findViewById(R.id.dev_email_img);
        etInterval = (EditText) view.findViewById(R.id.dev_email_interval);
        return view;
    }

    @Override
    protected void initData() {
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + EMAIL_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // Replies for other paths can reach this method too, so only a root containing "Email"
        // (case-sensitive) is taken as this page's answer.
        if (root.contains("Email")) {
            dismissDialog();
            email = XmlUtils.parseEmail(xml);
            switchEnable.setChecked(email.enable);
            etServer.setText(email.smtpServer);
            etPort.setText(email.smtpPort);
            // The device keeps TLS as text: "true" in any letter case checks the box, while any
            // other value, null included, leaves it unchecked.
            cbTls.setChecked("true".equalsIgnoreCase(email.smtpTLS));
            etSender.setText(email.senderAdd);
            etPwd.setText(email.senderPwd);
            etReceiver1.setText(email.receiver1);
            etReceiver2.setText(email.receiver2);
            etReceiver3.setText(email.receiver3);
            etTopic.setText(email.topic);
            etMessage.setText(email.message);
            cbImg.setChecked(email.img);
            // The interval is numeric, and concatenating it with "" turns it into text for the
            // field, e.g. 30 becomes "30".
            etInterval.setText("" + email.interval);
        }
    }

    /**
     * Saves the page.
     */
    @Override
    public void callback() {
        // Without a parsed reply there is no object to fill, so a save tapped before the load
        // finishes sends nothing.
        if (email == null) {
            return;
        }
        email.enable = switchEnable.isChecked();
        // Server, port, addresses and interval are trimmed. Password, subject and message text are
        // not trimmed, so their leading and trailing spaces go to the device as typed.
        email.smtpServer = etServer.getText().toString().trim();
        email.smtpPort = etPort.getText().toString().trim();
        // The flag is always written back in lower case, whatever case the device sent.
        email.smtpTLS = cbTls.isChecked() ? "true" : "false";
        email.senderAdd = etSender.getText().toString().trim();
        email.senderPwd = etPwd.getText().toString();
        email.receiver1 = etReceiver1.getText().toString().trim();
        email.receiver2 = etReceiver2.getText().toString().trim();
        email.receiver3 = etReceiver3.getText().toString().trim();
        email.topic = etTopic.getText().toString();
        email.message = etMessage.getText().toString();
        email.img = cbImg.isChecked();
        email.interval = toInt(etInterval.getText().toString().trim());
        // The same EMAIL object that came from the GET, now carrying the edited values, is
        // serialized and sent back to /Network/Email.
        put(EMAIL_PATH, PutXMLString.getEmailXml(email));
    }
}
