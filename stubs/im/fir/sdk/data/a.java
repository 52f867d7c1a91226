// Stand-in for the update/crash SDK's HTTP client (im.fir.sdk.data.a); endpoints are listed in FIR.java.
package im.fir.sdk.data;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.utils.i;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.StringEntity;

/**
 * Requests run on the caller's thread (the callers are background threads).
 */
public final class a {

    private static String base() {
        String base = System.getProperty("fir.server", "http://localhost:8080");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * 准备发送，记录服务器地址
     */
    public static void a() {
        i.a("server " + base());
    }

    /**
     * 发送崩溃日志
     */
    public static void a(Context context, StringEntity body, FIRResultCallback callback) {
        post("/crash", body, callback);
    }

    /**
     * 发送启动记录
     */
    public static void b(Context context, StringEntity body, FIRResultCallback callback) {
        post("/count", body, callback);
    }

    /**
     * GET (body null) or POST a JSON body to base + path; fills reply and returns the status.
     * Throws IOException when no HTTP reply came.
     */
    public static int a(String path, StringEntity body, StringBuilder reply) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                reply.append(bytes.toString("UTF-8"));
            }
            return status;
        } finally {
            conn.disconnect();
        }
    }

    private static void post(String path, StringEntity body, FIRResultCallback callback) {
        callback.start();
        try {
            StringBuilder reply = new StringBuilder();
            int status = a(path, body, reply);
            if (status / 100 == 2) {
                callback.onSuccess(reply.toString());
            } else {
                callback.onFailure(reply.toString(), status);
            }
        } catch (IOException e) {
            // no reply: the stored file stays for the next start
            i.c("send failed " + e);
        } finally {
            callback.finish();
        }
    }
}
