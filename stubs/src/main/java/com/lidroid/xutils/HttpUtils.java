/*
 * Small working replacement for xUtils' HttpUtils, written from the app's calls: multipart
 * uploads and file downloads over HttpURLConnection. send() and download() work on a background
 * thread and run the RequestCallBack methods on the main looper; sendSync() blocks the caller.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    /**
     * An unbounded cached pool starts a thread for each waiting request at once, unlike xUtils,
     * whose HttpUtils runs at most three requests at a time by default.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sends the request in the background; onSuccess gets the reply body as a String. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, RequestCallBack<T> callBack) {
        start(callBack, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return sendSync(method, url, params).readString();
            }
        });
    }

    /** Fetches url into target in the background, creating its folders; onSuccess gets the File. */
    public void download(final String url, final String target, RequestCallBack<File> callBack) {
        start(callBack, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                HttpURLConnection conn = connect(HttpRequest.HttpMethod.GET, url, null);
                try {
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        // The copy loop never calls the callback's onLoading, unlike xUtils, which
                        // reports progress while a download runs.
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    return file;
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    /** Sends the request and waits for the reply; a status outside 2xx throws HttpException. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            return new ResponseStream(connect(method, url, params).getInputStream());
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private static HttpURLConnection connect(HttpRequest.HttpMethod method, String url,
            RequestParams params) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method.name());
        if (params != null && params.hasBody()) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", params.getContentType());
            OutputStream out = conn.getOutputStream();
            try {
                params.writeTo(out);
            } finally {
                out.close();
            }
        }
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            String reason = conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(status, reason);
        }
        return conn;
    }

    @SuppressWarnings("unchecked")
    private <T> void start(final RequestCallBack<T> callBack, final Callable<Object> job) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) job.call());
                    outcome = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    };
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException
                            ? (HttpException) e : new HttpException(e);
                    outcome = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    };
                }
                mainHandler.post(outcome);
            }
        });
    }
}
