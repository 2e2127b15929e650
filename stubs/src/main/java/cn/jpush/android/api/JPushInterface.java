/*
 * Stand-in for the JPush client SDK, written from the app's calls. It tells the server replacement
 * which alias this phone (its registration id) holds, before setAlias returns, so that a push
 * reaches the phones that hold the alias when it is sent; while one is set, it polls the phone's
 * push queue over HTTP and delivers each queued message to the app as JPush's MESSAGE_RECEIVED
 * broadcast, the message's JSON under EXTRA_EXTRA, on the main looper.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    private static final String PUSH_URL = "http://api.example/jpush/";
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();
    private static final long POLL_INTERVAL_MS = 300;
    private static final int TIMEOUT_MS = 5000;

    private static volatile Context context;
    private static String alias;
    private static Thread poller;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Sets the alias whose pushes are delivered; "" or null clears it and stops the polling. */
    public static synchronized void setAlias(Context appContext, String newAlias) {
        context = appContext.getApplicationContext();
        alias = TextUtils.isEmpty(newAlias) ? null : newAlias;
        final String held = alias == null ? "" : alias;
        Thread register = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(fetch("alias?rid=" + REGISTRATION_ID + "&alias=" + URLEncoder.encode(held, "UTF-8")));
                } catch (Exception e) {
                    // the server is unreachable: it keeps what this phone held before
                }
            }
        }, "JPushAlias");
        register.start();
        try {
            register.join(TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (alias != null && poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "JPushPoller");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public static synchronized String getAlias() {
        return alias;
    }

    private static void poll() {
        while (true) {
            synchronized (JPushInterface.class) {
                if (alias == null) {
                    poller = null;
                    return;
                }
            }
            try {
                deliver(fetch("poll?rid=" + REGISTRATION_ID));
            } catch (Exception e) {
                // the server is unreachable or answered badly: try again on the next round
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                synchronized (JPushInterface.class) {
                    poller = null;
                }
                return;
            }
        }
    }

    private static JSONArray fetch(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(PUSH_URL + query).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
                return new JSONArray(body.toString());
            } finally {
                reader.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void deliver(JSONArray messages) throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < messages.length(); i++) {
            final String json = messages.get(i).toString();
            main.post(new Runnable() {
                @Override
                public void run() {
                    Context target = context;
                    Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
                    intent.setPackage(target.getPackageName());
                    intent.addCategory(target.getPackageName());
                    intent.putExtra(EXTRA_EXTRA, json);
                    target.sendBroadcast(intent);
                }
            });
        }
    }
}
