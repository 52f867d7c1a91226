/*
 * Covers how the main activity starts and its navigation drawer. Without an AppInfo version, the
 * main screen finishes into a welcome screen whose start button stores version 1. Raw habit and
 * record rows written through LitePal's database get defaults filled in on launch only once,
 * guarded by flags in the DataBase preferences. The drawer opens and closes, and each drawer item
 * starts a given screen, which for the account items changes after a user signs up. The helpers
 * name the next started activity, click and then name it, and read private fields by reflection.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.jaeger.justdo.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.jaeger.justdo.StartAppTest.launch;
import static com.jaeger.justdo.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch, database upgrade, drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Simple name of the activity last started, or null. */
    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each call only sees new
        // starts; the regex keeps the part after the last dot, turning a.b.MainActivity into
        // MainActivity.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static String click(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        return started(a);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Clicks the home item, then draws frames (as the screen would) until the drawer settles. */
    static IconState toggle(Activity a) throws Exception {
        shadowOf(a).clickMenuItem(android.R.id.home);
        // A 10x10 bitmap only gives the draw calls a target; drawing each frame drives the drawer
        // and icon animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 30 frames of 20 ms each give 600 ms of looper time for the drawer to settle.
        for (int i = 0; i < 30; i++) {
            a.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Reads the private drawable inside the private materialMenu field to get the icon's
        // current state.
        return ((MaterialMenuDrawable) field(field(a, "materialMenu"), "drawable")).getIconState();
    }

    @Test
    public void firstLaunchShowsWelcomeOnce() throws Exception {
        Activity main = launch();
        // With no version stored, the main screen finishes and starts the welcome screen.
        assertTrue(main.isFinishing());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        Activity w = Robolectric.buildActivity(
                Class.forName(welcome.getComponent().getClassName()).asSubclass(Activity.class), welcome).setup().get();
        assertEquals("MainActivity", click(w, R.id.tv_start));
        assertTrue(w.isFinishing());
        assertEquals(1, new SPUtils("AppInfo").getInt("version"));
        // A second launch stays open and starts nothing.
        main = launch();
        assertFalse(main.isFinishing());
        assertNull(started(main));
    }

    @Test
    public void upgradeSetsDefaultsOnce() throws Exception {
        // Runs AsyncTask work inline, so upgrade work started by launch finishes before the
        // queries below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new SPUtils("AppInfo").putInt("version", 1);
        SQLiteDatabase db = Connector.getDatabase();
        // A habit row that leaves synced, deleted and repeatdayofweek unset.
        String habit = "INSERT INTO habit (title, startday, remindtime) VALUES ('读书', '2026/01/01', '08:00')";
        db.execSQL(habit);
        db.execSQL("INSERT INTO record (day, finished) VALUES ('2026/01/05', 1), ('2026/01/06', 0)");
        launch();
        // After the upgrade, synced 0, deleted 0 and repeat 1111111 are joined into one string.
        assertEquals("001111111", DatabaseUtils.stringForQuery(db,
                "SELECT synced || deleted || repeatdayofweek FROM habit", null));
        // The finished record's day is split into year-month and day of month, then joined with
        // synced 0. The unfinished record is gone, so group_concat sees a single row.
        assertEquals("20260150", DatabaseUtils.stringForQuery(db,
                "SELECT group_concat(yearandmonth || dayofmonth || synced) FROM record", null));
        SPUtils flags = new SPUtils("DataBase");
        assertTrue(flags.getBoolean("update_habit_database_8") && flags.getBoolean("update_record_database_8"));

        // The flags are set now, so a second launch must not touch new rows: the new habit keeps
        // deleted NULL and the new unfinished record stays, giving two records.
        db.execSQL(habit);
        db.execSQL("INSERT INTO record (day, finished) VALUES ('2026/01/07', 0)");
        launch();
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM habit WHERE deleted IS NULL", null));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "record"));
    }

    @Test
    public void drawerTogglesAndOpensScreens() throws Exception {
        new SPUtils("AppInfo").putInt("version", 1);
        Activity a = launch();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // The first toggle opens the drawer and turns the icon into an arrow; the second closes it
        // and returns the burger.
        assertEquals(IconState.ARROW, toggle(a));
        assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.drawer_view)));
        assertEquals(IconState.BURGER, toggle(a));
        assertFalse(drawer.isDrawerOpen(a.findViewById(R.id.drawer_view)));

        assertEquals("UseTipsActivity", click(a, R.id.tv_use_tips));
        assertEquals("AboutAppActivity", click(a, R.id.tv_about));
        assertEquals("ContactUsActivity", click(a, R.id.tv_contact));
        assertEquals("ThreadActivity", click(a, R.id.tv_feedback));
        // Without a logged-in user, sync management starts nothing and shows a login prompt with a
        // cancel button.
        assertNull(click(a, R.id.tv_sync_manager));
        String prompt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prompt.contains("您还没有登录帐号") && prompt.contains("取消"));
        // Checking for updates starts nothing and shows a progress dialog instead.
        assertNull(click(a, R.id.tv_check_update));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在检查更新"));
        a.findViewById(R.id.ll_account_info).performClick();
        // Account info while logged out starts the login screen.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));

        AVUser user = new AVUser();
        // nanoTime makes the email unique for each run.
        String email = "d" + System.nanoTime() + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("123456");
        // The callback is empty, so a sign-up error is not reported here; the test relies on the
        // looper run below and on the later clicks.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Returning RESULT_OK from login makes both account items open their logged-in screens.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("AccountInfoActivity", click(a, R.id.ll_account_info));
        assertEquals("SyncManageActivity", click(a, R.id.tv_sync_manager));
    }
}
