/*
 * Robolectric tests for the about screens and the update check, run against a local HTTP server
 * started once for the class. The server answers the latest-version query with JSON whose version
 * comes from the static latest field, and it serves a fixed APK body. Any other path gets a small
 * ok JSON. setUp resets the server property, stores AppInfo version 1 (the value WelcomeActivity
 * writes when left) and sets latest to 9, so a test that changes either value affects only itself.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.justdo.activity.AboutAppActivity;
import com.jaeger.justdo.activity.BaseActivity;
import com.jaeger.justdo.activity.ContactUsActivity;
import com.jaeger.justdo.activity.MoreInfoActivity;
import com.jaeger.justdo.activity.UseTipsActivity;
import com.jaeger.justdo.utils.DateTimeUtils;
import com.jaeger.justdo.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static com.jaeger.justdo.StartAppTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** About, check update, contact us, use tips. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    /**
     * Shared between the server handler and the tests: base is the server root, latest is the
     * version the JSON reports, and oldServer holds the property value to restore after the class.
     */
    static HttpServer server;
    static String oldServer;
    static String base;
    static int latest;
    /**
     * 5000 bytes, all set to 7 before the server starts; the download test compares the saved file
     * with these byte for byte.
     */
    static final byte[] APK = new byte[5000];

    @BeforeClass
    public static void startServer() throws Exception {
        Arrays.fill(APK, (byte) 7);
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Three routes by path: the APK, the latest-version JSON and a default ok body. The
            // JSON is built on each request, so changing latest inside a test changes the answer.
            byte[] body = path.equals("/JustDo.apk") ? APK : (path.startsWith("/apps/latest/")
                    ? "{\"version\":" + latest + ",\"versionShort\":\"1.6.0\",\"changelog\":\"新增打卡<br />修复问题\","
                    + "\"update_url\":\"" + base + "/JustDo.apk\"}" : "{\"status\":\"ok\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // setProperty returns the previous value, which is kept so stopServer can restore it or
        // clear the property.
        oldServer = System.setProperty("fir.server", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        if (oldServer == null) System.clearProperty("fir.server");
        else System.setProperty("fir.server", oldServer);
    }

    @Before
    public void setUp() {
        // Set again before each test because failedCheckToastsOnlyWhenManual points the property
        // at an unreachable port.
        System.setProperty("fir.server", base);
        new SPUtils("AppInfo").putInt("version", 1);
        new SPUtils("AppInfo").putInt("version_code", 9);
        new SPUtils().putBoolean("remind_login", false);
        latest = 9;
    }

    /**
     * Robolectric records started activities without creating them, so open builds the target from
     * the recorded intent after checking its class.
     */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads the child at index among the direct children of ll_root; that child must be a
     * TextView.
     */
    static String text(Activity a, int index) {
        return ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.ll_root)).getChildAt(index)).getText().toString();
    }

    @Test
    public void aboutShowsVersionMoreInfoAndChecksUpdate() throws Exception {
        new SPUtils().putString("check_day", DateTimeUtils.getToday());
        AboutAppActivity about = open(StartAppTest.launch(), R.id.tv_about, AboutAppActivity.class);
        assertEquals("版本号:1.5.2", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("版本 1.5.2", text(open(about, R.id.bn_more_info, MoreInfoActivity.class), 1));

        // With latest left at 9, the check answers that the app is already up to date.
        about.findViewById(R.id.btn_check_update).performClick();
        waitFor(() -> "当前已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        // A version above 9 makes the server offer an update.
        latest = 10;
        new SPUtils().putString("check_day", DateTimeUtils.getToday());
        // Reports external storage as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = StartAppTest.launch();
        main.findViewById(R.id.tv_check_update).performClick();
        // Waits until the latest dialog has a non-empty title, which marks that the update answer
        // arrived.
        waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().length() > 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本  V1.6.0", dialog.getTitleView().getText().toString());
        // The <br /> in the changelog is expected to appear as a line break in the dialog content.
        assertEquals("新增打卡\n修复问题", dialog.getContentView().getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载更新", progress.getTitleView().getText().toString());
        // The install intent is started once the download is done, so waiting for it also waits
        // for the file.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File apk = new File(BaseActivity.appFilePath()[0], "JustDo.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent points at the saved file by a file URI, and the file must hold exactly the
        // served bytes.
        assertEquals("file://" + apk, install.getDataString());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(100, progress.getCurrentProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedCheckToastsOnlyWhenManual() throws Exception {
        // An unreachable address makes every update request fail.
        System.setProperty("fir.server", "http://127.0.0.1:1");
        Activity main = StartAppTest.launch();
        // About half a second of sleeping and pumping the main looper gives the launch-time check
        // time to fail and report back.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The automatic check at launch fails without a toast yet still records today as
        // check_day; only the manual check below toasts the failure.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(DateTimeUtils.getToday(), new SPUtils().getString("check_day"));

        main.findViewById(R.id.tv_check_update).performClick();
        waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactUsOpensFromDrawer() throws Exception {
        // The contact screen's first child holds its heading.
        assertEquals("联系我们", text(open(StartAppTest.launch(), R.id.tv_contact, ContactUsActivity.class), 0));
    }

    @Test
    public void useTipsOpenFromDrawer() throws Exception {
        assertTrue(text(open(StartAppTest.launch(), R.id.tv_use_tips, UseTipsActivity.class), 1).startsWith("1. 点击主界面"));
    }
}
