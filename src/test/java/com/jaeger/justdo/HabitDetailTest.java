/*
 * Drives HabitDetailActivity through Robolectric against the LitePal database. The first test
 * opens it from the main list, then punches the card, repeats the punch, cancels and re-punches,
 * turns the reminder off and deletes the habit, checking both the views and the stored rows after
 * each step. The second test builds the screen straight from an intent carrying habit_id, for
 * three repeat-day strings on a habit already at 21 finished days. stored re-reads a habit by id,
 * so assertions see what was saved rather than the object in memory.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static com.jaeger.justdo.StartAppTest.launch;
import static com.jaeger.justdo.StartAppTest.saveHabit;
import static com.jaeger.justdo.StartAppTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The habit detail screen, opened from the main list. */
@RunWith(RobolectricTestRunner.class)
public class HabitDetailTest {

    static Habit stored(Habit h) {
        return DataSupport.find(Habit.class, h.getId());
    }

    @Test
    public void punchesTogglesRemindAndDeletes() throws Exception {
        // Setting AppInfo version to 1, as the welcome screen does in the first-launch test, keeps
        // the main screen open instead of finishing it.
        new SPUtils("AppInfo").putInt("version", 1);
        Habit habit = saveHabit("跑步", "21:00");
        Activity main = launch();
        ListView lv = (ListView) main.findViewById(R.id.lv_habits);
        lv.performItemClick(null, 0, 0);
        // The list click starts the detail screen for a result; building the screen from that same
        // intent passes on whatever the list put in it.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        Activity d = Robolectric.buildActivity(HabitDetailActivity.class, next.intent).setup().get();
        assertEquals("跑步", text(d, R.id.tv_title));
        assertEquals("0", text(d, R.id.tv_finished_days));
        assertEquals("习惯养成还需 21 天", text(d, R.id.tv_left_days));
        assertEquals("每天", text(d, R.id.tv_remind_days));

        View punch = d.findViewById(R.id.iv_punch_card);
        punch.performClick();
        List<Record> done = DataSupport.where("habit_id = ? and finished = ?",
                "" + habit.getId(), "1").find(Record.class);
        Calendar now = Calendar.getInstance();
        assertEquals(1, done.size());
        // yearAndMonth packs the year and the 1-based month as year*100+month. Calendar.MONTH
        // counts from 0, so month index m gives m+1.
        assertEquals(now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1, done.get(0).getYearAndMonth());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), done.get(0).getDayOfMonth());
        assertEquals("1", text(d, R.id.tv_finished_days));
        assertEquals("习惯养成还需 20 天", text(d, R.id.tv_left_days));
        assertEquals(1, stored(habit).getFinishedDays());

        // A second punch on the same day only shows a toast: no new record is added and the count
        // does not rise.
        punch.performClick();
        assertEquals("今天已经记录过啦~\n长按可以取消今日打卡", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(habit).getFinishedDays());
        assertEquals(1, DataSupport.count(Record.class));

        // A long press cancels today's punch. The record is kept but marked unfinished, and
        // finished days drop back to 0.
        punch.performLongClick();
        assertEquals("0", text(d, R.id.tv_finished_days));
        assertEquals(0, stored(habit).getFinishedDays());
        assertFalse(DataSupport.find(Record.class, done.get(0).getId()).isFinished());
        punch.performClick(); // the cancelled record is finished again
        // Still one record, so punching again reuses the cancelled record instead of adding one.
        assertEquals(1, DataSupport.count(Record.class));
        assertEquals(1, stored(habit).getFinishedDays());

        // Clicking the remind row turns the reminder off and swaps the icon to the
        // notifications-off drawable.
        d.findViewById(R.id.ll_remind).performClick();
        assertFalse(stored(habit).isRemind());
        ImageView ivRemind = (ImageView) d.findViewById(R.id.iv_remind);
        assertEquals(R.drawable.ic_notifications_off_white_48dp,
                shadowOf(ivRemind.getDrawable()).getCreatedFromResId());

        d.findViewById(R.id.iv_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting marks the row as deleted rather than removing it, then finishes the screen.
        assertTrue(stored(habit).isDeleted());
        assertTrue(d.isFinishing());
        // The result is handed to main by hand. With the only habit marked deleted, main then
        // shows the add-habit prompt.
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_prompt_add_new_habit).getVisibility());
    }

    @Test
    public void describesRemindDaysAndFormedHabit() {
        // Repeat strings have seven characters, with Sunday first (as ReminderTest indexes them by
        // DAY_OF_WEEK-1): Sunday and Saturday, Monday to Friday, and no day at all.
        String[][] cases = {{"1000001", "周日、六提醒"}, {"0111110", "除周日、六外"}, {"0000000", "不提醒"}};
        for (String[] c : cases) {
            Habit h = saveHabit("h" + c[0], "08:00");
            h.setRepeatDayOfWeek(c[0]);
            // 21 finished days should show the habit-formed text instead of a count of days left.
            h.setFinishedDays(21);
            h.save();
            Intent intent = new Intent().putExtra("habit_id", h.getId());
            Activity d = Robolectric.buildActivity(HabitDetailActivity.class, intent).setup().get();
            assertEquals(c[1], text(d, R.id.tv_remind_days));
            assertEquals("习惯已经养成，请继续坚持", text(d, R.id.tv_left_days));
        }
    }
}
