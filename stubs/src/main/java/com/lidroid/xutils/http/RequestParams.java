/*
 * Small working replacement for xUtils' RequestParams, written from the app's calls: the file
 * parts of a request, which HttpUtils sends as a multipart/form-data body.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final String BOUNDARY = "----xutils-stand-in-boundary-7f3a9c";

    private final List<String> names = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();

    public void addBodyParameter(String name, File file) {
        names.add(name);
        files.add(file);
    }

    public boolean hasBody() {
        return !files.isEmpty();
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** Writes each file as a part named by its parameter, with the file's name. */
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + names.get(i)
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
