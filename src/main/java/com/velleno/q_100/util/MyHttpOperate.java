package com.velleno.q_100.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Account server requests. The answer is the response text, or "-1" when the request fails
 * (never null), or "-7777" when there is no URL.
 */
public class MyHttpOperate {

    private static final String TAG = "MyHttpOperate";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** POSTs the JSON text, synchronously. */
    public static String requestPost(String url, String json) {
        if (TextUtils.isEmpty(url)) {
            return "-7777";
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json == null ? "" : json)).build();
        return execute(request);
    }

    /** GETs the URL with the JSON text's fields as query parameters, synchronously. */
    public static String requestGet(String url, String json) {
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return "-7777";
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addQueryParameter(key, object.getString(key));
            }
        } catch (Exception e) {
            LogManager.e(TAG, "no query from " + json);
        }
        return execute(new Request.Builder().url(builder.build()).get().build());
    }

    /** Sends the request on a thread of its own; the handler gets a Message whose obj is the answer. type 1 = POST, else GET. */
    public static void request(final Handler handler, final String url, final int type, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = type == 1 ? requestPost(url, json) : requestGet(url, json);
                Message msg = handler.obtainMessage();
                msg.what = type;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private static String execute(Request request) {
        try (Response response = OkhttpManager.okHttpClient.newCall(request).execute()) {
            if (response.code() == 200 && response.body() != null) {
                return response.body().string();
            }
            LogManager.e(TAG, request.url() + " answered " + response.code());
        } catch (Exception e) {
            LogManager.e(TAG, request.url() + " failed: " + e);
        }
        return "-1";
    }
}
