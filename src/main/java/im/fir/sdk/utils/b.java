/*
 * Persists text to files, reads stored files back, and builds JSON request bodies. a(Context)
 * reads every file under getFilesDir()/crashLog into a name-to-content map. It then sends each
 * entry as a UTF-8 StringEntity through im.fir.sdk.data.a.a, with a c callback that carries the
 * file name. Each body builder first fills the static fields of im.fir.sdk.module.a from the
 * package info and only then reads im.fir.sdk.module.a.a(), so that order must stay. Each builder
 * then adds device info, a seconds timestamp, FIR.GENERAL_KEY, the request id and h.a of timestamp
 * and key.
 */
package im.fir.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import im.fir.sdk.FIR;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class b {

    /**
     * 发送崩溃日志到 fir.im 上去
     */
    public static void a(Context mContext) {
        // When m.a returns false, nothing is read or sent; only the network message goes to i.a.
        if (!m.a(mContext)) {
            i.a("CrashUtil", "please check your network");
        } else {
            // Keys are file names. Each name goes into its c callback, which passes it on to f.
            HashMap crashLogMap = d(mContext);
            Iterator iterator = crashLogMap.keySet().iterator();
            im.fir.sdk.data.a.a();
            while (iterator.hasNext()) {
                String crashLogName = (String) iterator.next();
                String crashLog = (String) crashLogMap.get(crashLogName);
                i.b(crashLog);
                // A failure for one log is printed, and the loop continues with the next entry.
                try {
                    im.fir.sdk.data.a.a(mContext, new StringEntity(crashLog, "utf-8"), new c(mContext, crashLogName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void b(Context mContext) {
        if (!m.a(mContext)) {
            i.a("CrashUtil", "please check your network");
        } else {
            // Uses the same network check as a(Context). Otherwise it hands a new d built from
            // this context to a.a.
            a.a(new d(mContext));
        }
    }

    /**
     * write some content to file
     */
    public static void a(String dir, String fileName, String content) {
        try {
            File logDir = new File(dir);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // dir is joined to fileName without a separator, so dir must end with "/".
            String fullPath = dir + fileName;

            OutputStream outputStream = null;
            try {
                // Append mode makes repeated writes to one name add to the file instead of
                // replacing it. If mkdirs failed, this throws FileNotFoundException, which is only
                // printed.
                outputStream = new BufferedOutputStream(new FileOutputStream(fullPath, true));
                outputStream.write(content.getBytes());
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // also after a failed write; a failing close is caught below
                if (outputStream != null) outputStream.close();
            }
        } catch (Exception e) {
            // Failures are never thrown to the caller; an exception from close ends up here.
            i.c("an error occured while writing file... " + e);
        }
    }

    /**
     * 解析异常堆栈信息
     */
    private static String a(Throwable e) {
        // Prints the full trace of e, then appends each cause's trace in chain order until
        // getCause returns null.
        StringWriter stackTrace = new StringWriter();
        PrintWriter stackPrinter = new PrintWriter(stackTrace);
        e.printStackTrace(stackPrinter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(stackPrinter);
            cause = cause.getCause();
        }
        stackPrinter.close();
        return stackTrace.toString();
    }

    /**
     * Returns an empty map when the directory is missing or holds no files. An IOException stops
     * the loop, and the map keeps the files read before it.
     */
    private static HashMap d(Context mContext) {
        HashMap crashLogMap = new HashMap();
        try {
            String crashLogDir = mContext.getFilesDir() + "/crashLog";
            File crashFile = new File(crashLogDir);
            if (crashFile.exists()) {
                File[] files = crashFile.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        FileInputStream inputStream = new FileInputStream(crashLogDir + "/" + fileName);
                        try {
                            DataInputStream dataInputStream = new DataInputStream(inputStream);
                            // The buffer is sized from available() and filled by a single read().
                            // The bytes are then decoded as UTF-8.
                            byte[] buffer = new byte[dataInputStream.available()];
                            dataInputStream.read(buffer);
                            String content = EncodingUtils.getString(buffer, "UTF-8");
                            crashLogMap.put(fileName, content);
                        } finally {
                            // Closing in finally releases each file even when reading it throws.
                            inputStream.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return crashLogMap;
    }

    /**
     * Same as d, but reads getFilesDir()/count; package-private so other classes in this package
     * can call it.
     */
    static HashMap e(Context mContext) {
        HashMap countMap = new HashMap();
        try {
            String countDir = mContext.getFilesDir() + "/count";
            File countFolder = new File(countDir);
            if (countFolder.exists()) {
                File[] files = countFolder.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        FileInputStream inputStream = new FileInputStream(countDir + "/" + fileName);
                        try {
                            DataInputStream dataInputStream = new DataInputStream(inputStream);
                            byte[] buffer = new byte[dataInputStream.available()];
                            dataInputStream.read(buffer);
                            String content = EncodingUtils.getString(buffer, "UTF-8");
                            countMap.put(fileName, content);
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countMap;
    }

    /**
     * Returns null if package lookup or JSON building fails; other exceptions propagate.
     */
    public static String a(Context mContext, Throwable ex, String requestId, int type) {
        String requestBody = null;
        try {
            final JSONObject deviceInfo = m.c(mContext);
            im.fir.sdk.module.a.d = mContext.getPackageName();
            im.fir.sdk.module.a.b = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            im.fir.sdk.module.a.c = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            final JSONObject appInfo = im.fir.sdk.module.a.a();

            String exceptionStr = a(ex);

            String[] splitExceptionString;
            StringBuilder md5sb;

            if (exceptionStr.contains("\\r\\n")) {
                splitExceptionString = exceptionStr.split("\\r\\n");
            } else if (exceptionStr.contains("\\n")) {
                splitExceptionString = exceptionStr.split("\\n");
            } else {
                splitExceptionString = exceptionStr.split("\\n\\tat");

            }
            md5sb = new StringBuilder();
            // Joins the first five pieces, or fewer for a shorter trace, with no separator between
            // them.
            for (int i = 0; i <= 4 && i < splitExceptionString.length; i++) {
                md5sb.append(splitExceptionString[i]);
            }


            JSONObject crashJson = new JSONObject();
            Bundle crashBundle;

            String ts;
            // With type -1 the "crash" key is left out and module.b's fields are not changed. Any
            // other value fills them and is sent as "manual_commit".
            if (type != -1) {
                // The k.a input is the joined head of the trace followed by the version code and
                // version name.
                im.fir.sdk.module.b.b = k.a(md5sb.toString() + im.fir.sdk.module.a.b + im.fir.sdk.module.a.c);
                im.fir.sdk.module.b.a = ex.toString();
                im.fir.sdk.module.b.c = exceptionStr;
                im.fir.sdk.module.b.d = type;

                crashBundle = new Bundle();
                crashBundle.putString("title", im.fir.sdk.module.b.a);
                crashBundle.putString("md5", im.fir.sdk.module.b.b);
                crashBundle.putInt("manual_commit", im.fir.sdk.module.b.d);
                crashBundle.putString("stack", im.fir.sdk.module.b.c);

                crashJson.put("crash", j.a(crashBundle));
            }

            // Seconds, not milliseconds. The same string goes into "ts" and into h.a for "sign".
            ts = String.valueOf(System.currentTimeMillis() / 1000L);
            JSONObject customizeJson = null;
            // a() can run twice here. A null or empty result leaves out "customize".
            if (a() != null && a().length() > 0) {
                customizeJson = a();
                crashJson.put("customize", customizeJson);
            }
            crashJson.put("app", appInfo);
            crashJson.put("device", deviceInfo);
            crashJson.put("ts", ts);
            crashJson.put("key", FIR.GENERAL_KEY);
            crashJson.put("request_id", requestId);
            crashJson.put("sign", h.a(ts, FIR.GENERAL_KEY));

            requestBody = crashJson.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    /**
     * Any exception from FIR.getCustomizeValue or j.a is printed and gives a null result.
     */
    private static JSONObject a() {
        JSONObject customizeJson = null;
        try {
            Map<String, String> customizeMap = FIR.getCustomizeValue();
            customizeJson = j.a(customizeMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customizeJson;
    }

    /**
     * Builds the same fields as the crash builder minus "crash" and "customize", and also passes
     * the finished string to i.b.
     */
    public static String a(Context mContext, String requestId) {
        String requestBody = null;
        try {
            final JSONObject deviceInfo = m.c(mContext);
            im.fir.sdk.module.a.d = mContext.getPackageName();
            im.fir.sdk.module.a.b = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            im.fir.sdk.module.a.c = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            final JSONObject appInfo = im.fir.sdk.module.a.a();

            String ts = String.valueOf(System.currentTimeMillis() / 1000L);
            JSONObject crashJson = new JSONObject();
            crashJson.put("app", appInfo);
            crashJson.put("device", deviceInfo);
            crashJson.put("ts", ts);
            crashJson.put("key", FIR.GENERAL_KEY);
            crashJson.put("request_id", requestId);
            crashJson.put("sign", h.a(ts, FIR.GENERAL_KEY));

            requestBody = crashJson.toString();
            i.b(requestBody);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    /**
     * Produces the same content as a(Context, String), including the i.b call.
     */
    public static String b(Context mContext, String requestId) {
        String requestBody = null;

        try {
            final JSONObject deviceInfo = m.c(mContext);
            im.fir.sdk.module.a.d = mContext.getPackageName();
            im.fir.sdk.module.a.b = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            im.fir.sdk.module.a.c = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            final JSONObject appInfo = im.fir.sdk.module.a.a();
            String ts = String.valueOf(System.currentTimeMillis() / 1000L);
            JSONObject crashJson = new JSONObject();
            crashJson.put("app", appInfo);
            crashJson.put("device", deviceInfo);
            crashJson.put("ts", ts);
            crashJson.put("key", FIR.GENERAL_KEY);
            crashJson.put("request_id", requestId);
            crashJson.put("sign", h.a(ts, FIR.GENERAL_KEY));

            requestBody = crashJson.toString();
            i.b(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return requestBody;
    }


}
