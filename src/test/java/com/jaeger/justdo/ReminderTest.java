/*
 * Checks habit reminders end to end. setRemindAlarm schedules a daily alarm for each habit; firing
 * it through Robolectric's alarm shadow reaches AlarmReceiver, which should notify only for an
 * existing, undeleted habit whose repeat string includes today. A boot broadcast should start
 * RemindService, which registers alarms again for habits that are not deleted. Turning the
 * reminder off in the detail or edit screen cancels the alarm, and it stays cancelled after the
 * service runs. The alarm and notification shadows are instance fields shared by the helpers:
 * habit builds a repeat string around today's weekday, and fireAll fires every alarm, then drains
 * the main looper.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jaeger.justdo.activity.AddHabitActivity;
import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.receiver.AlarmReceiver;
import com.jaeger.justdo.service.RemindService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static com.jaeger.justdo.StartAppTest.saveHabit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: alarm -> AlarmReceiver, and boot -> BootReceiver -> RemindService. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * JUnit makes a new instance for each test, so these fields are read from the application of
     * the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

    /** Saves a habit that repeats only today (today = true) or every day but today. */
    private Habit habit(String title, boolean today) {
        Habit habit = saveHabit(title, "08:00");
        // The index is DAY_OF_WEEK-1, so Sunday (1) is index 0. On a Wednesday (4), today=true
        // gives 0001000 and today=false gives 1110111.
        char[] days = (today ? "0000000" : "1111111").toCharArray();
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = today ? '1' : '0';
        habit.setRepeatDayOfWeek(new String(days));
        habit.save();
        // Scheduled after save, so the habit id put into the alarm is already set.
        habit.setRemindAlarm(app);
        return habit;
    }

    /** Fires every scheduled alarm and returns the notifications then posted. */
    private List<Notification> fireAll() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        // The receiver's work is queued on the main looper; idling runs it before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return notes.getAllNotifications();
    }

    @Test
    public void alarmAtPickedLocalTimeNotifiesAndOpensItsOwnHabit() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set to a fixed offset to check that the trigger
        // lands at local 08:00, then restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            Habit habit = habit("跑步", true);
            habit.setRingtone("content://media/internal/audio/media/7");
            habit.save();
            Habit water = habit("喝水", true);
            // Both habits remind at 08:00, so either alarm has the trigger time checked here.
            ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            // The next 08:00 lies at most one day ahead. The check allows up to a minute in the
            // past in case the test runs right at that time.
            long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(ahead > -60000 && ahead <= AlarmManager.INTERVAL_DAY);

            List<Notification> posted = fireAll();
            assertEquals(2, posted.size());
            for (Notification n : posted) {
                // The two notifications are told apart by their content text.
                boolean run = "该跑步啦~".equals(shadowOf(n).getContentText());
                assertEquals((run ? habit : water).getId(),
                        shadowOf(n.contentIntent).getSavedIntent().getIntExtra("habit_id", -1));
                // With a ringtone set, defaults keep only vibration and sound uses that ringtone;
                // without one, the default sound is added as well.
                assertEquals(run ? Notification.DEFAULT_VIBRATE
                        : Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, n.defaults);
                if (run) assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void noNotificationOnSkippedDayDeletedOrUnknownHabit() {
        habit("跑步", false);
        // The habit is marked deleted after its alarm was scheduled, so two alarms exist but
        // neither notifies.
        habit("早起", true).changeDeleted(true);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(fireAll().isEmpty());
        // A habit id that matches no row must post nothing.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("habit_id", 99));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notes.getAllNotifications().isEmpty());
    }

    @Test
    public void bootRegistersAlarmsOfRemindedHabitsAgain() {
        Habit kept = saveHabit("跑步", "21:00");
        saveHabit("早起", "06:30").changeDeleted(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast only records the service start; the service is then built and run by
        // hand with that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RemindService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RemindService.class, started).create().startCommand(0, 1);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Only the habit that is not deleted gets its alarm back.
        assertEquals(1, scheduled.size());
        assertEquals(kept.getId(), shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("habit_id", -1));
    }

    @Test
    public void remindOffInDetailOrEditCancelsAlarmAlsoAfterBoot() {
        Habit habit = habit("跑步", true);
        Intent detail = new Intent(app, HabitDetailActivity.class).putExtra("habit_id", habit.getId());
        Robolectric.buildActivity(HabitDetailActivity.class, detail).setup().get()
                .findViewById(R.id.ll_remind).performClick();
        Intent edit = new Intent(app, AddHabitActivity.class).putExtra("habit_id", habit("早起", true).getId());
        Activity form = Robolectric.buildActivity(AddHabitActivity.class, edit).setup().get();
        form.findViewById(R.id.tv_remind_mode).performClick();
        // Turning the reminder off and saving in the edit form cancels the second habit's alarm.
        form.findViewById(R.id.bn_finish_add).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Running the service again, as after a boot, must not bring either alarm back, and the
        // stored flag stays false.
        Robolectric.buildService(RemindService.class).create().startCommand(0, 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(org.litepal.crud.DataSupport.find(Habit.class, habit.getId()).isRemind());
    }
}
