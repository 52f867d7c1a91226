// Stand-in for the update/crash SDK entry point (im.fir.sdk.FIR): only the members the app calls.
package im.fir.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.utils.a;
import im.fir.sdk.utils.b;
import im.fir.sdk.version.AppVersion;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Server base address: system property "fir.server" (default http://localhost:8080). Endpoints:
 * GET  {base}/apps/latest/{packageName}?api_token={token} -> {"version": int, "versionShort": "..",
 *      "changelog": "..", "update_url": ".."}
 * POST {base}/crash  JSON crash body (built by utils.b)
 * POST {base}/count  JSON start-count body (built by utils.b)
 */
public final class FIR {

    // key sent with each report; the server checks sign = md5(ts + key)
    public static String GENERAL_KEY = "";

    private static final Map<String, String> customizeValue = new HashMap<String, String>();
    private static Context sContext;
    private static Thread.UncaughtExceptionHandler sPrevious;
    private static boolean sHandlerSet;

    public static Map<String, String> getCustomizeValue() {
        return customizeValue;
    }

    /**
     * 保存应用 context，安装崩溃处理，记录一次启动，并在后台发送已保存的日志和启动记录
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // installed once per process; it always writes through the latest context
        if (!sHandlerSet) {
            sHandlerSet = true;
            sPrevious = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    String requestId = UUID.randomUUID().toString();
                    String body = b.a(sContext, ex, requestId, 1);
                    if (body != null) {
                        b.a(sContext.getFilesDir() + "/crashLog/", requestId, body);
                    }
                    if (sPrevious != null) {
                        sPrevious.uncaughtException(thread, ex);
                    }
                }
            });
        }
        String requestId = UUID.randomUUID().toString();
        String count = b.a(sContext, requestId);
        if (count != null) {
            b.a(sContext.getFilesDir() + "/count/", requestId, count);
        }
        final Context ctx = sContext;
        a.a(new Runnable() {
            @Override
            public void run() {
                b.a(ctx);
                b.b(ctx);
            }
        });
    }

    /**
     * 检查新版本，在主线程中调用；结果回调在主线程
     */
    public static void checkForUpdateInFIR(final String apiToken, final VersionCheckCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Context ctx = sContext;
        callback.onStart();
        a.a(new Runnable() {
            @Override
            public void run() {
                StringBuilder reply = new StringBuilder();
                int status = 0;
                String message = null;
                Exception error = null;
                AppVersion version = null;
                boolean newer = false;
                try {
                    status = im.fir.sdk.data.a.a("/apps/latest/" + ctx.getPackageName()
                            + "?api_token=" + URLEncoder.encode(apiToken, "UTF-8"), null, reply);
                    message = reply.toString();
                    if (status / 100 == 2) {
                        JSONObject json = new JSONObject(message);
                        version = new AppVersion(json.getInt("version"), json.optString("versionShort"),
                                json.optString("changelog"), json.optString("update_url"));
                        int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        newer = version.getVersionCode() > installed;
                    }
                } catch (IOException e) {
                    // no HTTP reply
                    status = 0;
                    message = e.toString();
                } catch (Exception e) {
                    error = e;
                }
                final int fStatus = status;
                final String fMessage = message;
                final Exception fError = error;
                final AppVersion fVersion = version;
                final boolean fNewer = newer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError != null) {
                            callback.onError(fError);
                        } else if (fVersion != null) {
                            callback.onSuccess(fVersion, fNewer);
                        } else {
                            callback.onFail(fMessage, fStatus);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
