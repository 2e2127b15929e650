/*
 * Wraps the result of an HTTP request: status code, body stream, headers and cookies, with headers
 * and cookies exposed as read-only maps. On Android versions before 2.3 the constructor rewrites
 * header names so that each dash-separated word starts upper case, which lets exact-name lookups
 * such as "Content-Type" match. getContentType and getContentCharset both parse that header, and
 * read decodes the body as text with that charset. preload copies the body into a file and swaps
 * the payload for a stream over that file, so later reads come from disk.
 */
package com.dalvitia.deviceidgenerator.common.net.httpclient;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A response from a basic HTTP request obtained via the {@link HttpClient}
 * facilities. This object is passed as an argument to the
 * {@link HttpResponseHandler#onResponse(HttpResponse)} callback.
 */
public final class HttpResponse {
    
    private final int statusCode;
    /**
     * Not final because preload replaces it with a stream over the copied file.
     */
    private InputStream payload;
    
    private final Map<String, List<String>> headers;
    
    private final Map<String, String> cookies;
    
    HttpResponse(final int statusCode, final InputStream payload,
            final Map<String, List<String>> headers, final Map<String, String> cookies) {
        this.statusCode = statusCode;
        this.payload = payload;
        this.cookies = Collections.unmodifiableMap(cookies);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // Apply first-char upper case correction on headers for <2.3 Android
            Map<String, List<String>> correctedHeaders =
                new HashMap<String, List<String>>(headers.size());
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                int keyLen = key.length();
                StringBuilder sb = new StringBuilder(keyLen);
                for (int i = 0; i < keyLen; i++) {
                    char c = key.charAt(i);
                    // Raises the first character and each character after a dash and keeps the
                    // rest, e.g. "content-type" becomes "Content-Type".
                    if (i == 0 || key.charAt(i - 1) == '-') {
                        c = Character.toUpperCase(c);
                    }
                    sb.append(c);
                }
                correctedHeaders.put(sb.toString(), entry.getValue());
            }
            
            this.headers = Collections.unmodifiableMap(correctedHeaders);
        } else {
            this.headers = Collections.unmodifiableMap(headers);
        }
    }
    
    public String getContentType() {
        String ct = getFirstHeaderValue("Content-Type");
        if (ct != null) {
            // Drops any parameters after the first ';', e.g. "text/html; charset=UTF-8" gives
            // "text/html"; a value with no ';' is returned untrimmed.
            int i = ct.indexOf(';');
            if (i != -1) {
                ct = ct.substring(0, i).trim();
            }
        }
        
        return ct;
    }
    
    public String getContentCharset() {
        String cs = null;
        final String ct = getFirstHeaderValue("Content-Type");
        if (ct != null) {
            // Takes everything after the first '=' whatever the parameter name, so "text/html;
            // charset=UTF-8" gives "UTF-8"; no '=' gives null.
            final int i = ct.indexOf('=');
            if (i != -1) {
                cs = ct.substring(i + 1).trim();
            }
        }
        return cs;
    }
    
    /**
     * Gets the response body.
     */
    public InputStream getPayload() {
        return payload;
    }
    
    void preload(final File destFile) throws IOException {
        FileOutputStream dest = new FileOutputStream(destFile);
        byte[] buf = new byte[1024];
        InputStream src = getPayload();
        // Copies in 1 KB chunks until the source reports end of stream with -1.
        for (;;) {
            int readCount = src.read(buf);
            if (readCount == -1) {
                break;
            }
            dest.write(buf, 0, readCount);
        }
        // From here getPayload and read consume the file copy instead of the original stream.
        payload = new FileInputStream(destFile);
    }
    
    public void read(final StringBuilder sb) throws IOException {
        String ec = getContentCharset();
        if (ec == null) {
            // Used when the Content-Type header is missing or carries no '='.
            ec = "UTF-8";
        }
        InputStream is = getPayload();
        InputStreamReader r = new InputStreamReader(is, ec);
        char[] buf = new char[64];
        for (;;) {
            int n = r.read(buf);
            if (n == -1) {
                break;
            }
            sb.append(buf, 0, n);
        }
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public Map<String, List<String>> getHeaders() {
        return headers;
    }
    
    public String getFirstHeaderValue(final String name) {
        // The key must match the stored header name exactly, including case; a missing or empty
        // value list yields null.
        List<String> lst = headers.get(name);
        return lst == null || lst.isEmpty() ? null : lst.get(0);
    }
    
    public Map<String, String> getCookies() {
        return cookies;
    }
    
}
