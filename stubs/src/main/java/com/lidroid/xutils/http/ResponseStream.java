/*
 * Small working replacement for xUtils' ResponseStream, written from the app's calls: the body
 * of a reply that sendSync received. readString() reads it once and keeps it, so later calls
 * return the same text.
 */
package com.lidroid.xutils.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResponseStream {

    private InputStream in;
    private String body;

    public ResponseStream(InputStream in) {
        this.in = in;
    }

    /** The body with its lines joined without line breaks, or null when there is no body. */
    public synchronized String readString() throws IOException {
        if (body != null || in == null) {
            return body;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            body = text.toString();
        } finally {
            reader.close();
            in = null;
        }
        return body;
    }
}
