/*
 * Runs the sync and feedback screens while the cloud calls go to an in-memory store in this
 * process, with callbacks posted to the main looper, so tests idle the looper or use waitFor
 * before reading results. The main test signs up, uploads two habits and three records and checks
 * the cloud relations. It then wipes the local database, logs in again and downloads twice, once
 * into an empty database and once over existing data, expecting the same habits, records and
 * object ids each time. Account helpers come from AccountTest.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.*;
import com.avos.avoscloud.feedback.ThreadActivity;
import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.activity.SyncManageActivity;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static com.jaeger.justdo.AccountTest.*;
import static com.jaeger.justdo.StartAppTest.launch;
import static com.jaeger.justdo.StartAppTest.saveHabit;
import static com.jaeger.justdo.StartAppTest.text;
import static com.jaeger.justdo.StartAppTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sync and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Runs the owner's relation query and idles the main looper so that the posted callback fills
     * the set before it is returned; the error argument is ignored.
     */
    static Set<String> cloudIds(AVObject owner, String relation) {
        final Set<String> ids = new HashSet<>();
        owner.getRelation(relation).getQuery().findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException e) {
                for (AVObject o : list) ids.add(o.getObjectId());
            }
        });
        idle();
        return ids;
    }

    // title -> "yearandmonth/dayofmonth/finished/objectId" of its records
    static Map<String, String> local() {
        // Sorted by title so that a failing comparison prints both maps in the same order; a
        // repeated title would overwrite its earlier entry.
        Map<String, String> map = new TreeMap<>();
        for (Habit h : DataSupport.findAll(Habit.class)) {
            // Every local habit must be marked synced at the time of comparison.
            assertTrue(h.isSynced());
            String s = h.getObjectId();
            // Records are joined in the order getRecords() returns them, so equal maps also need
            // the same record order after download.
            for (Record r : h.getRecords()) {
                s += " " + r.getYearAndMonth() + "/" + r.getDayOfMonth() + "/" + r.isFinished() + "/" + r.getObjectId();
            }
            map.put(h.getTitle(), s);
        }
        return map;
    }

    private SyncManageActivity download(int habitsInCloud) throws Exception {
        SyncManageActivity a = start(SyncManageActivity.class, null);
        // Idling lets the cloud count reach the confirmation dialog, which must name the expected
        // number of habits.
        shadowOf(a).clickMenuItem(R.id.action_download);
        idle();
        assertEquals("在服务器上发现您的帐号有" + habitsInCloud + "个习惯，要同步到本地吗？",
                dialog().getContentView().getText().toString());
        positive();
        return a;
    }

    @Test
    public void uploadsThenDownloadsToAnEmptyInstall() throws Exception {
        String email = signUp("x", "");
        Habit run = saveHabit("跑步", "07:00");
        // Setting and then cancelling today's record leaves an unfinished record. That is why 3
        // records await sync: this one and the two for the second habit.
        run.setTodayRecord();
        run.cancelTodayRecord();
        Habit read = saveHabit("读书", "21:00");
        read.setRecordByCalendar(new GregorianCalendar(2026, 0, 2));
        read.setRecordByCalendar(new GregorianCalendar(2026, 0, 3));
        new SPUtils("AppInfo").putInt("version", 1);
        new SPUtils("DataBase").putBoolean("update_record_database_8", true); // not a first run
        Activity main = launch();
        click(main, R.id.tv_sync_manager);
        // The sync screen is started from the intent that the main screen's drawer entry launched.
        final SyncManageActivity a = start(SyncManageActivity.class, next(main, SyncManageActivity.class));
        assertEquals("2", text(a, R.id.tv_not_synced_habits_num));
        assertEquals("3", text(a, R.id.tv_not_synced_record_num));
        click(a, R.id.tv_sync);
        // The sync button being hidden is taken as the end of the upload.
        waitFor(() -> a.findViewById(R.id.tv_sync).getVisibility() == View.GONE);
        assertEquals("0", text(a, R.id.tv_not_synced_habits_num));
        assertEquals("0", text(a, R.id.tv_not_synced_record_num));
        // A snapshot after upload, object ids included, to compare with what the download
        // restores.
        Map<String, String> uploaded = local();
        Set<String> habitIds = cloudIds(AVUser.getCurrentUser(), "habits");
        assertEquals(2, habitIds.size());
        for (Habit h : DataSupport.findAll(Habit.class)) {
            assertTrue(habitIds.contains(h.getObjectId()));
            // Each cloud habit is loaded by id, and its records relation must hold exactly the
            // local records' ids.
            Set<String> recordIds = cloudIds(AVQuery.getQuery("Habit").get(h.getObjectId()), "records");
            assertEquals(h.getRecords().size(), recordIds.size());
            for (Record r : h.getRecords()) assertTrue(recordIds.contains(r.getObjectId()));
        }

        // Empties the local database and logs in afresh with the same account, idling so the login
        // callback is delivered.
        DataSupport.deleteAll(Record.class);
        DataSupport.deleteAll(Habit.class);
        AVUser.logOut();
        AVUser.logInInBackground(email, PWD, new LogInCallback<AVUser>() {
            public void done(AVUser user, AVException e) {
            }
        });
        idle();
        final SyncManageActivity b = download(2);
        waitFor(b::isFinishing);
        // Downloading into an empty database restores the same titles, record days, states and
        // object ids.
        assertEquals(uploaded, local());

        final SyncManageActivity c = download(2);
        // With local data present, a second prompt asks to clear it first; confirming it still
        // ends with the uploaded data and 3 records, with no duplicates.
        assertEquals("发现本地数据，是否先清空本地数据？", dialog().getContentView().getText().toString());
        positive();
        waitFor(c::isFinishing);
        assertEquals(uploaded, local());
        assertEquals(3, DataSupport.count(Record.class));
    }

    @Test
    public void backFromHabitDetailUploads() throws Exception {
        signUp("x", "");
        final Habit h = saveHabit("散步", "18:00");
        Intent intent = new Intent().putExtra("habit_id", h.getId());
        // Leaving the detail screen uploads the habit, and waitFor polls until it is stored as
        // synced.
        start(HabitDetailActivity.class, intent).onBackPressed();
        waitFor(() -> DataSupport.find(Habit.class, h.getId()).isSynced());
    }

    @Test
    public void drawerOpensFeedback() throws Exception {
        new SPUtils("AppInfo").putInt("version", 1);
        Activity main = launch();
        click(main, R.id.tv_feedback);
        // The drawer's feedback entry starts the SDK's feedback thread screen, which must build as
        // well.
        start(ThreadActivity.class, next(main, ThreadActivity.class));
    }
}
