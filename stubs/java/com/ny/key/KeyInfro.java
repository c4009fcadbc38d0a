// Stand-in for the com.ny.key account SDK (not served): fetches the account's keys from the
// backend (this machine's stand-in server, GET account/keys) and hands them to the callback.
package com.ny.key;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class KeyInfro {

    private KeyInfro() {
    }

    /**
     * Asks the backend for the keys of appId on channel (on a worker thread) and calls
     * baiduInfro and zijieInfro on the main thread. A failed request calls neither.
     */
    public static void getAcccount(final String appId, final boolean debug, final String channel,
                                   final AccountCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject data = fetch(appId, debug, channel);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.baiduInfro(data.optString("baiduAk", null), data.optString("baiduSk", null));
                            callBack.zijieInfro(data.optString("ak", null), data.optString("sk", null));
                        }
                    });
                } catch (Exception e) {
                    android.util.Log.w("KeyInfro", "account keys not fetched", e);
                }
            }
        }, "KeyInfro").start();
    }

    private static JSONObject fetch(String appId, boolean debug, String channel) throws Exception {
        String base = System.getProperty("app.net.baseUrl.1");
        if (base == null) base = System.getProperty("app.net.baseUrl", "http://127.0.0.1:18080/");
        String url = Uri.parse(base).buildUpon().appendEncodedPath("account/keys")
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("debug", String.valueOf(debug))
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            if (reply.optInt("code") != 200) throw new IllegalStateException("code " + reply.optInt("code"));
            return reply.getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }
}
