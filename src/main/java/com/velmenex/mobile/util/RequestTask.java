/*
 * Each request starts its own thread, which builds a UTF-8 form body, posts it and reads the whole
 * reply as UTF-8 text. The result is posted through a Handler bound to the context's main looper,
 * where onReply runs unless doCancel came first. Any status other than 200 or any exception gives
 * null, so subclasses handle a single nullable string. Cancelling does not stop the network work;
 * it only drops the reply.
 */
package com.velmenex.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to a URL in the background and hands the reply's body, or null when the
 * request fails, to onReply on the main thread. A cancelled task hands on nothing.
 */
public abstract class RequestTask {
    private static final String TAG = "RequestTask";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private volatile boolean mCancelled = false;

    protected void request(Context context, final String url, final Map<String, String> params) {
        // Bound to the main looper rather than the calling thread's, so onReply runs on the main
        // thread even when request is called from a worker thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = post(url, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery, so a doCancel any time before then suppresses the
                        // reply.
                        if (!mCancelled) {
                            onReply(body);
                        }
                    }
                });
            }
        }).start();
    }

    public void doCancel() {
        mCancelled = true;
    }

    protected abstract void onReply(String body);

    private static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Entries follow the map's iteration order; a map giving a="1" then b="x y" yields
            // a=1&b=x+y, since URLEncoder writes spaces as plus signs.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as key= with nothing after it.
                String value = param.getValue() == null ? "" : param.getValue();
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // Any other status, even 204, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + ": " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The body is collected whole before decoding, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
