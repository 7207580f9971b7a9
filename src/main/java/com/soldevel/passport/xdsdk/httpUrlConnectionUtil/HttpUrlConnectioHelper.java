/*
 * Sends HTTP requests off the main thread and delivers results on the main looper. For POST,
 * postRequest runs on the UI thread: it sorts the parameter map into a form, passes the form
 * through CometUtility.setPost, and appends a sig made with either the WeGames secret or the
 * stored APPKEY. doPost runs each request on its own new thread, while doPostQueue feeds a
 * single-thread executor so that queued requests run in call order. send does the HTTP work for
 * every path, and request parses the reply as JSON for the model listener.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在工作线程请求，在 UI 线程回调
 */
public class HttpUrlConnectioHelper {

    private static final String TAG = "SDK HttpUrlConnectioHelper";

    /**
     * WeGames 接口，用 WeGames 的密钥签名
     */
    public static final String TYPE_WEGAMES = "wegames";

    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    // 登录请求排队，一次只发一个
    private static final ExecutorService signinQueue = Executors.newSingleThreadExecutor();

    public static void doPost(final Activity ctx, final String url, final HttpCallbackModelListener listener, final Map<String, Object> params, final String type) {
        // 表单要读取窗口的屏幕信息（setPost），在 UI 线程拼好后再发送
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(postRequest(ctx, url, listener, params, type)).start();
            }
        });
    }

    /**
     * 登录请求：按调用顺序一个接一个发送
     */
    public static void doPostQueue(final Activity ctx, final String url, final HttpCallbackModelListener listener, final Map<String, Object> params, final String type) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Works like doPost, except that the network Runnable is queued on signinQueue
                // instead of a new thread.
                signinQueue.execute(postRequest(ctx, url, listener, params, type));
            }
        });
    }

    /**
     * Sends a GET with a null body, and the reply must parse as JSON or listener.onError is
     * called.
     */
    public static void doGet(Activity ctx, final String url, final HttpCallbackModelListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, null, listener);
            }
        }).start();
    }

    /**
     * The raw response text goes to onFinish without JSON parsing.
     */
    public static void doGet(Activity ctx, final String url, final HttpCallbackStringListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Handler is bound to the main looper, so both callbacks run on the UI thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    final String response = send(url, null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 参数拼成表单（参数值已由调用方 urlencode），附加设备信息后签名
     */
    private static Runnable postRequest(Activity ctx, final String url, final HttpCallbackModelListener listener, Map<String, Object> params, String type) {
        StringBuilder query = new StringBuilder();
        // A TreeMap sorts the keys, so the same parameters always give the same query string, for
        // example {b=2, a=1} becomes a=1&b=2.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            // Values are added through toString without encoding, so they must already be
            // URL-encoded, and a null value becomes the text null.
            query.append(entry.getKey()).append("=").append(entry.getValue());
        }
        String post = CometUtility.setPost(ctx, query.toString());
        String sig;
        if (TYPE_WEGAMES.equals(type)) {
            // Only a type equal to TYPE_WEGAMES uses the WeGames secret, and any other type, null
            // included, uses the APPKEY saved in SP.
            sig = CometUtility.getWegamesSig(post, CometOptions.getWegamesSecret(ctx));
        } else {
            sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
        }
        // sig is appended after the signed content, so it is not part of what it signs.
        final String body = post + "&sig=" + sig;
        LogUtil.d_permission(TAG, "doPost url: " + url + " body: " + body);
        // The body is already fixed at this point, and the returned Runnable only does the network
        // call and the callbacks.
        return new Runnable() {
            @Override
            public void run() {
                request(url, body, listener);
            }
        };
    }

    private static void request(String url, String body, final HttpCallbackModelListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            // A connection error, a non-200 status or unparsable JSON all land in the catch and
            // reach onError on the main thread.
            final JSONObject response = new JSONObject(send(url, body));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(response);
                }
            });
        } catch (final Exception e) {
            LogUtil.e(TAG, "request failed: " + e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }

    /**
     * body 为 null 时发 GET，否则 POST 表单
     */
    private static String send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Enabling output and writing the body makes this a POST, and with no body the default
            // GET is used.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is thrown as an IOException
            // that carries the code and the URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads in 4096-byte chunks until the end of the stream, then decodes all the bytes as
            // UTF-8 at once, so a multi-byte character split across chunks stays intact.
            while ((length = in.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            // Runs both on success and on any exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
