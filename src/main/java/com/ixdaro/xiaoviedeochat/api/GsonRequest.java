/*
 * Volley request that sends form parameters and turns the JSON reply into an object of a
 * caller-given Type with Gson. Each constructor stores headers, params, listener and type,
 * switches off response caching, sets a retry policy, and then fills in the rId and customerId
 * parameters unless the caller supplied them. When the request runs, getUrl folds the parameters
 * into the query string for non-POST methods, getHeaders adds the session cookie, and
 * parseNetworkResponse decodes the UTF-8 body. Failures first show a toast naming the endpoint,
 * then reach the caller's error listener. CustomHttpHeaderParser offers cache-entry helpers with a
 * fixed or endless lifetime.
 */
package com.ixdaro.xiaoviedeochat.api;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.FormImage;
import com.ixdaro.xiaoviedeochat.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GsonRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final Type mType;
    /**
     * Not final because initAfterConstructor swaps in a new map through setParams when it is null;
     * when the caller passes a map, the rId and customerId entries are written into that same map.
     */
    private Map<String, String> mParams;
    /**
     * May be null or empty; getHeaders then uses a fresh map instead.
     */
    private final Map<String, String> mHeaders;
    private List<FormImage> mListItem;

    /**
     * Wraps the caller's error listener so every failure first shows a toast; the url is captured
     * here because the listener must be built before super() runs.
     */
    private static ErrorListener interceptionErrorListener(final String url, final ErrorListener errorListener) {
        return new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String tip = MyApplication.getAppContext().getResources()
                        .getString(R.string.get_contact_failed);
                tip = url.replaceFirst(Api.BASE_URL, "") + tip;
                Toast.makeText(MyApplication.getAppContext(), tip,
                        Toast.LENGTH_SHORT).show();
                // The toast is shown even when the caller passed no error listener.
                if(errorListener != null) errorListener.onErrorResponse(error);
            }
        };
    }

    /**
     * Runs at the end of each full constructor, after mParams is assigned, so the check below sees
     * the caller's map.
     */
    private void initAfterConstructor(){
        try {

            if (getParams() == null) {
                Map<String, String> params = new HashMap<String, String>();
                setParams(params);
            }

            Map<String, String> params = getParams();

            // Only absent keys are filled, so a caller who passes rId or customerId keeps its own
            // value; containsKey is true even for a key mapped to null.
            if (!params.containsKey("rId")) {
                params.put("rId",MyApplication.getUUID(MyApplication.getAppContext()));
            }

            if (!params.containsKey("customerId")) {
                params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
            }

        }catch (AuthFailureError ex){
            ex.printStackTrace();
        }
    }

    /**
     * default method = Method.POST
     * using default charset
     * @param url
     * @param type
     * @param params
     * @param listener
     * @param errorListener
     */
    public GsonRequest(String url,
                       Map<String, String> params,
                       Type type,Listener<T> listener, ErrorListener errorListener) {
        // Defaults the method to POST and the headers to HeadersUtil.getHeaders().
        this(Method.POST,
                url, params, HeadersUtil.getHeaders(),
                type,listener, errorListener);
    }

    public GsonRequest(int method, String url, Map<String, String> params, Type type,
                       Listener<T> listener, ErrorListener errorListener) {
        this(method,
                url, params, HeadersUtil.getHeaders(),
                type,listener, errorListener);
    }

    public GsonRequest(int method, String url, Map<String, String> params, Type type,
                       Listener<T> listener, ErrorListener errorListener, DefaultRetryPolicy policy) {
        this(method,
                url, params, HeadersUtil.getHeaders(),
                type,listener, errorListener,policy);
    }


    /**
     *
     * @param method {@link Method}
     * @param url  url
     * @param params params
     * @param headers HTTP headers
     * @param type response result type
     * @param listener receive response result listener
     * @param errorListener receive error listener
     */
    public GsonRequest(int method, String url,
                       Map<String, String> params,
                       Map<String, String> headers,
                       Type type,
                       Listener<T> listener, ErrorListener errorListener) {

        super(method, url, interceptionErrorListener(url,errorListener));
        if(params!=null) {
            // Logs only the parameter keys, as "[a],[b]", never their values.
            StringBuffer params_buffer=new StringBuffer();
            Iterator<Entry<String, String>> iter = params.entrySet().iterator();
            boolean needComma = false;
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                if (needComma) {
                    params_buffer.append(",");
                } else {
                    needComma = true;
                }
                params_buffer.append("[" + entry.getKey() + "]");
            }
            Log.e("GsonRequest","GsonRequest="+params_buffer.toString());
        }
        LogUtils.d(url);

        mHeaders = headers;
        mListener = listener;
        mParams = params;
        mType = type;
        //不设置为false，不能保证会实时发出请求，可能直接返回缓存数据
        setShouldCache(false);
        // Two-minute (120000 ms) timeout with Volley's default retry count and backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Must stay after the field assignments; run earlier, it would see mParams still null and
        // drop the caller's parameters.
        initAfterConstructor();
    }


    public GsonRequest(int method, String url,
                       Map<String, String> params,
                       Map<String, String> headers,
                       Type type,
                       Listener<T> listener, ErrorListener errorListener,
                       DefaultRetryPolicy retryPolicy) {
        // Same setup as the constructor above but takes the caller's retry policy and does not log
        // parameter keys.
        super(method, url, interceptionErrorListener(url,errorListener));
        LogUtils.d(url);
        mHeaders = headers;
        mListener = listener;
        mParams = params;
        mType = type;
        //不设置为false，不能保证会实时发出请求，可能直接返回缓存数据
        setShouldCache(false);
        setRetryPolicy(retryPolicy);

        initAfterConstructor();
    }

    /**
     * Builds URL-encoded "key=value&" pairs in map order, skipping entries whose key or value is
     * null or empty, and keeps a trailing "&": {a=1, b=""} gives "a=1&"; a null or empty map gives
     * "".
     */
    protected String getEncodedParameters(Map<String, String> params,String charSet) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Entry<String, String> entry : params.entrySet()) {
                if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), charSet));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), charSet));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // Turns the checked encoding error into an unchecked one because getUrl cannot throw
            // checked exceptions.
            throw new RuntimeException("Encoding not supported: " + charSet, uee);
        }
    }

    private String mergeGetUrl(){
        String url = super.getUrl();
        if(url.endsWith("?")){
            return url + getEncodedParameters(mParams, getParamsEncoding());
        }
        return super.getUrl() + "?" + getEncodedParameters(mParams, getParamsEncoding());
    }

    @Override
    public String getUrl() {
        // every non-POST request carries its params in the query string
        if(getMethod() != Method.POST){
            // After construction mParams usually holds at least rId and customerId, so for
            // non-POST methods this merge normally runs.
            if(mParams != null && !mParams.isEmpty()){
                return mergeGetUrl();
            }
        }
        return super.getUrl();
    }

    /**
     * Constructor URL without the merged query string, whatever the method.
     */
    public String getRawUrl(){
        return super.getUrl();
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers =  mHeaders;

        // A null or empty map is replaced, so an immutable empty map is never written to by
        // addSessionCookie.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        // For a non-empty mHeaders this writes the cookie into that same map on every call.
        MyApplication.getInstance().addSessionCookie(headers);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError{
        return mParams;
    }

    protected void setParams(Map<String,String> params){
        mParams = params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Delegates unchanged to Volley's form encoding of getParams, which includes the rId and
        // customerId added at construction.
        return super.getBody();
    }

    @Override
    protected void deliverResponse(T response) {
        // Hands the object built in parseNetworkResponse to the caller's listener.
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> result;
        try {
            // Decodes the body as UTF-8 whatever charset the response headers declare.
            String json = new String(
                    response.data, "UTF-8");

            Log.i("response_json", getUrl() +"="+json);
            Gson gson = new Gson();
            T t = gson.fromJson(json, mType);
            // Gson returns null for an empty body or a literal null, which is reported as a
            // ParseError instead of being delivered.
            if(t == null) {
                result = Response.error(new ParseError());
            } else {
                // No cache entry is attached, in line with setShouldCache(false).
                result = Response.success(
                        t,
                        null);
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other failure while decoding is also wrapped as a ParseError, so it reaches the
            // error listener.
            result = Response.error(new ParseError(e));
        }
        return result;
    }


    /**
     * Cache-entry helpers that override the server's expiry; nothing shown in this request uses
     * them.
     */
    public static class CustomHttpHeaderParser extends HttpHeaderParser {

        /**
         * Extracts a {@link Cache.Entry} from a {@link NetworkResponse}.
         *
         * @param response
         *            The network response to parse headers from
         * @param maxAge
         *            max age in milliseconds.
         * @return a cache entry for the given response, or null if the response
         *         is not cacheable.
         */
        public static Cache.Entry parseCacheHeaders(NetworkResponse response, long maxAge) {
            // Inherited one-argument parser, which returns null for responses Volley treats as
            // uncacheable.
            Cache.Entry entry = parseCacheHeaders(response);
            if (entry == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            // Both TTLs become now plus maxAge, e.g. now=1000 and maxAge=500 give 1500, replacing
            // the server's own expiry.
            long softExpire = now + maxAge;
            entry.softTtl = softExpire;
            entry.ttl = entry.softTtl;
            return entry;
        }

        /**
         * Parse and returns a {@link Cache.Entry} which never expires from
         * {@link NetworkResponse}.
         *
         * @param response
         *            The network response to parse headers from
         * @return a forever cache entry for the given response.
         */
        private static Cache.Entry parseForeverCache(NetworkResponse response) {
            Cache.Entry entry = parseCacheHeaders(response);
            if (entry == null) {
                // Unlike the maxAge variant, an uncacheable response still gets an entry here.
                entry = new Cache.Entry();
            }
            // softTtl 0 makes Volley treat the entry as always needing a refresh while ttl
            // Long.MAX_VALUE stops it from ever expiring, so it is served and refreshed in the
            // background.
            entry.softTtl = 0;
            entry.ttl = Long.MAX_VALUE;
            return entry;
        }

        public static Cache.Entry parseCacheHeaders(NetworkResponse response,
                                                    boolean forever) {
            // forever=false returns the server-derived entry unchanged, which may be null.
            return forever == true ? parseForeverCache(response) : HttpHeaderParser.parseCacheHeaders(response);
        }
    }

}
