/*
 * Sends form-encoded POST requests over HttpURLConnection through a builder: post gives a builder,
 * params and to set the body and the handler, and execute does the request on the calling thread.
 * The shared HttpRequestHandler can change each connection before the body is written. The
 * HttpResponseHandler gets an HttpResponse built from the status, the body stream, the headers and
 * the parsed cookies. Timeouts go to the handler's onTimeout. Other errors reach the caller as
 * HttpClientException.
 */
package com.dalvitia.deviceidgenerator.common.net.httpclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small HTTP client over {@link HttpURLConnection}, used as
 * {@code client.post(url).params(map).to(handler).execute()}. The request runs synchronously on
 * the calling thread.
 */
public class HttpClient {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * One request handler is shared by every builder this client creates, so anything it keeps is
     * seen by all of their requests.
     */
    private final HttpRequestHandler requestHandler = new HttpRequestHandler();

    /** Starts a POST request; the parameters are sent form-encoded in UTF-8. */
    public HttpRequestBuilder post(final String url) {
        return new HttpRequestBuilder(url);
    }

    public final class HttpRequestBuilder {

        private final String url;
        private Map<String, String> params;
        /**
         * Used when to() is never called, so execute always has a handler to call.
         */
        private HttpResponseHandler responseHandler = new HttpResponseHandler();

        HttpRequestBuilder(final String url) {
            this.url = url;
        }

        public HttpRequestBuilder params(final Map<String, String> params) {
            this.params = params;
            return this;
        }

        public HttpRequestBuilder to(final HttpResponseHandler handler) {
            this.responseHandler = handler;
            return this;
        }

        /**
         * Sends the request and hands the response to the handler. A timeout goes to
         * {@link HttpResponseHandler#onTimeout()}; any other failure, the handler's included, is
         * thrown as an {@link HttpClientException} (subclasses such as
         * {@link UserInteractionRequiredException} pass through unchanged).
         */
        public void execute() throws HttpClientException {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // Runs after the defaults are set and before getOutputStream. Opening the output
                // stream connects, and after that request headers can no longer be changed.
                requestHandler.onRequest(conn);

                OutputStream os = conn.getOutputStream();
                try {
                    // A null params map gives an empty body.
                    os.write(encode(params).getBytes("UTF-8"));
                } finally {
                    os.close();
                }

                int status = conn.getResponseCode();
                // For status 400 and above the body comes from the error stream. Either stream can
                // be null, for example when there is no body.
                InputStream payload = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (payload == null) {
                    // An empty stream stands in for null, so the handler always gets a readable
                    // payload.
                    payload = new ByteArrayInputStream(new byte[0]);
                }
                responseHandler.onResponse(
                        new HttpResponse(status, payload, headers(conn), cookies(conn)));
            } catch (SocketTimeoutException e) {
                onTimeout();
            } catch (HttpClientException e) {
                // Caught before the general Exception case so that HttpClientException and its
                // subclasses, whether thrown by the handler or by onTimeout, are not wrapped a
                // second time.
                throw e;
            } catch (Exception e) {
                throw new HttpClientException("Request failed: " + url, e);
            } finally {
                if (conn != null) {
                    // Runs on success, timeout and failure alike, so no connection is left open
                    // after execute.
                    conn.disconnect();
                }
            }
        }

        private void onTimeout() throws HttpClientException {
            try {
                responseHandler.onTimeout();
            } catch (HttpClientException e) {
                throw e;
            } catch (Exception e) {
                throw new HttpClientException("Timeout: " + url, e);
            }
        }
    }

    /**
     * Pairs are joined in the map's iteration order. URLEncoder turns spaces into '+', and null
     * values become empty, so {a="x y", b=null} gives "a=x+y&b=".
     */
    private static String encode(final Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** Response headers by name, case-insensitive; the status line (null name) is left out. */
    private static Map<String, List<String>> headers(final HttpURLConnection conn) {
        // Names are compared without case, so "content-type" finds "Content-Type". If two names
        // differ only in case, the later entry replaces the earlier one.
        Map<String, List<String>> map = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /** Cookie name to value, from the Set-Cookie headers. */
    private static Map<String, String> cookies(final HttpURLConnection conn) {
        Map<String, String> cookies = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String header : e.getValue()) {
                // Only the part before the first ';' counts, so "sid=abc; Path=/" gives sid ->
                // abc. If a name comes twice, the last value is kept.
                String pair = header.split(";", 2)[0];
                int eq = pair.indexOf('=');
                // eq > 0 skips pieces that have no '=' or that start with '=' and so have no name.
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }
}
