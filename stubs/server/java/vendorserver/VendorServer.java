// The replacement of the vendor's server (not the vendor's code): plain JDK HTTP on 127.0.0.1:80 and,
// when System properties test.tls.keystore / test.tls.pass name a PKCS12 key, HTTPS on 127.0.0.1:443.
// Routed by path whatever the Host: /rom/api/<n>, /rom/appUpload/10 (upload) and the files it serves
// back, /rom/Device.checkin.php, /jpush/alias and /jpush/poll (the JPush stand-in's
// alias and queue), /d.php and /index.aspx.
// The state and the endpoints' work are in Backend; tests use the public methods of both.
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts one shared instance, which later start() calls return, serving every path through handle
 * on a single pool of daemon threads over HTTP and, when a keystore is given, HTTPS. For each
 * request, handle reads the whole request into a Req through parse: first the query string, then a
 * multipart or URL-encoded body, then the PHPSESSID cookie. It chooses a Backend method or a fixed
 * page by path and adds any Set-Cookie the backend left on the Req. HEAD requests and empty bodies
 * are answered with no body, and any exception becomes a bare 500.
 */
public class VendorServer extends Backend implements HttpHandler {
    private static VendorServer instance;

    public static synchronized VendorServer start() {
        if (instance != null) return instance;
        VendorServer s = new VendorServer();
        try {
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vendor-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress local = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", s);
            http.setExecutor(pool);
            http.start();
            String store = System.getProperty("test.tls.keystore");
            if (store != null) {
                char[] pass = System.getProperty("test.tls.pass", "").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) { ks.load(in, pass); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/", s);
                https.setExecutor(pool);
                https.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("the vendor server replacement cannot start", e);
        }
        return instance = s;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("vendor server replacement listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
            int status = 200;
            byte[] out;
            if (path.startsWith("/rom/api/")) out = utf8(api(path.substring(9), r));
            else if (path.equals("/jpush/poll")) out = utf8(poll(r.param("rid")));
            else if (path.equals("/jpush/alias")) out = utf8(alias(r.param("rid"), r.param("alias")));
            else if (path.equals("/rom/appUpload/10")) out = utf8(upload(r));
            else if (path.equals("/rom/Device.checkin.php")) out = utf8(checkin(r));
            else if (path.startsWith("/rom/appUpload/") && (out = file(FILE_BASE + path.substring(15))) != null) type = contentType(path);
            else if (path.equals("/d.php") || path.equals("/index.aspx")) {
                type = "text/html; charset=UTF-8";
                out = utf8("<html><head><meta charset=\"utf-8\"><title>小希</title></head><body><h1>小希机器人</h1>"
                        + (path.equals("/d.php") ? "<p>请在应用市场下载小希应用，扫描设备二维码绑定。</p>" : "<p>商城暂未开放。</p>") + "</body></html>");
            } else {
                status = 404;
                type = "text/plain; charset=UTF-8";
                out = utf8("not found");
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 || ex.getRequestMethod().equals("HEAD") ? -1 : out.length);
            if (!ex.getRequestMethod().equals("HEAD")) ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null) r.host = host.trim().replaceFirst(":\\d+$", "");
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), r.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.params);
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null)
            for (String line : cookies)
                for (String c : line.split(";"))
                    if (c.trim().startsWith("PHPSESSID=")) r.session = c.trim().substring(10);
        return r;
    }

    static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        for (int pos = s.indexOf(delim); pos >= 0; ) {
            int start = pos + delim.length(), next = s.indexOf(delim, start);
            if (s.startsWith("--", start) || next < 0) break;
            String part = s.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String head = new String(part.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    if (file.find()) {
                        r.files.put(name.group(1), bytes);
                        r.fileNames.put(name.group(1), file.group(1));
                    } else r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
