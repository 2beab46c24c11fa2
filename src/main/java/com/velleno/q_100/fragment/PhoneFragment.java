/*
 * Collects a phone number for registration, asks the server for a verification code and opens
 * PhoneVerifyActivity when the reply allows it. A tap on the next button leads to getPhoneCode. It
 * checks the length, shows a modal progress dialog and starts GetPhoneCodeTask, which performs the
 * request off the main thread. onPostExecute closes the dialog and maps the status string from
 * DataUtils.getData to a toast or to the next screen. getPhoneCode and the task share progressShow
 * and pd, so each request's dialog is dismissed once.
 */
package com.velleno.q_100.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.echosoft.core.utils.Toast;
import com.echosoft.erp.constants.ErpConstants;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.PhoneVerifyActivity;
import com.velleno.q_100.util.DataUtils;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MyHttpOperate;

import org.json.JSONObject;

public class PhoneFragment extends com.echosoft.module.fragment.BaseFragment implements View.OnClickListener {

    private Button mNext;
    private Context mContext;
    private EditText phoneNum;
    private ProgressDialog pd;
    /**
     * Set true when getPhoneCode opens a dialog; onPostExecute clears it before dismissing.
     */
    private boolean progressShow = true;
    private TextView dfault_count;
    private static final String TAG = "PhoneFragment";

    public PhoneFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        // Kept for the toasts and the progress dialog.
        this.mContext = getActivity();
        initCompent(view);
        return view;
    }

    public void initCompent(View view) {
        mNext = (Button) view.findViewById(R.id.next);
        phoneNum = (EditText) view.findViewById(R.id.account_name);
        dfault_count = (TextView) view.findViewById(R.id.count);
        // The country code starts as "+86"; getPhoneCode drops its first character before sending.
        dfault_count.setText("+86");
        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (R.id.next == v.getId()) {
            getPhoneCode();
        }
    }

    private void getPhoneCode() {
        String phone = phoneNum.getText().toString();

        // Empty input shows a prompt and sends nothing.
        if (phone == null || "".equals(phone)) {
            Toast.makeShort(mContext, R.string.input_phone);
            return;
        }
        // Accepts 6 to 15 characters: an 11-digit number passes, while a 5- or 16-character entry
        // gets the phone_too_long toast.
        if (phone.length()<16 && phone.length()>5) {
            progressShow = true;
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true, false);
            String countryCode = dfault_count.getText().toString();
            // substring(1, length) removes the leading plus, so "+86" is passed as "86".
            new GetPhoneCodeTask(countryCode.substring(1,countryCode.length()), phone).execute();
        } else {
            Toast.makeShort(mContext, R.string.phone_too_long);
            return;
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns whatever requestGet yields, and onPostExecute casts it
     * to String.
     */
    class GetPhoneCodeTask extends AsyncTask {
        String countryCode;
        String phoneNO;

        public GetPhoneCodeTask(String countryCode, String phone) {
            this.countryCode = countryCode;
            this.phoneNO = phone;
        }

        @Override
        protected Object doInBackground(Object... params) {
            StringBuffer url = new StringBuffer();
            url.append("http://api.example:8080/p6s/api/mgr/terminal/code").append("/").append(ErpConstants.ECHOSOFT_APPKEY);

            // The body carries the phone and type 1; on a fresh key accumulate stores the value as
            // put would.
            JSONObject object = new JSONObject();
            try {
                object.accumulate("phone",phoneNO);
                object.accumulate("type",1);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            // The app key is appended to the path, and the JSON text is passed to requestGet as
            // its second argument.
            return MyHttpOperate.requestGet(url.toString(), object.toString());
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog is closed before the isAdded check, so it goes away even if the fragment
            // has been detached.
            if (progressShow) {
                progressShow = false;
                pd.dismiss();
            }
            // getString and startActivity below need an attached fragment, so a detached one stops
            // here.
            if (!isAdded()) {
                return;
            }
            String result = (String) o;
            // A null result or "-1" counts as a failed request and shows server_data_exception.
            if (null != o && !"-1".equals(o)) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = o;
                // "2", "3" and "5" each show a toast; "1" and "4" both open the verification
                // screen with phone and country code, and only "1" adds isForgetPassword false;
                // any other status does nothing.
                String status = DataUtils.getData(result);
                if ("2".equals(status)) {
                    Toast.makeShort(mContext, getString(R.string.phone_format_error));
                } else if ("3".equals(status)) {
                    Toast.makeShort(mContext, getString(R.string.phone_number_used));
                } else if ("4".equals(status)) {
                    Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
                    intent.putExtra("phone", phoneNO);
                    intent.putExtra("countryCode", countryCode);
                    startActivity(intent);
                } else if ("5".equals(status)) {
                    Toast.makeShort(mContext, getString(R.string.get_phone_code_too_times));
                } else {
                    if ("1".equals(status)) {
                        Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
                        intent.putExtra("phone", phoneNO);
                        intent.putExtra("countryCode", countryCode);
                        intent.putExtra("isForgetPassword", false);
                        startActivity(intent);
                    }
                }

            } else {
                Toast.makeShort(getActivity(), getString(R.string.server_data_exception));
            }

        }
    }
}
