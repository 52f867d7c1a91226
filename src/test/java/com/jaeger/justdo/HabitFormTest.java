/*
 * Exercises AddHabitActivity for two cases: a new habit opened from the main screen's add button,
 * and an existing habit opened from the detail screen's edit icon. Each case reads the saved
 * LitePal row afterwards. The helpers read a view's background color, resolve color resources and
 * drive the goal-days dialog. pickGoal opens the list and clicks an item; enterGoal picks the
 * fourth item, which opens an input dialog, then types days and confirms. Several assertions join
 * many fields into one string, so a single failure shows every value at once.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.justdo.activity.AddHabitActivity;
import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.utils.DateTimeUtils;
import com.jaeger.justdo.utils.SPUtils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jaeger.justdo.StartAppTest.launch;
import static com.jaeger.justdo.StartAppTest.saveHabit;
import static com.jaeger.justdo.StartAppTest.text;
import static com.jaeger.justdo.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a habit and editing it: AddHabitActivity. */
@RunWith(RobolectricTestRunner.class)
public class HabitFormTest {

    static int background(Activity a, int id) {
        // Works only while the background is a plain ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    static int color(int res) {
        return RuntimeEnvironment.getApplication().getColor(res);
    }

    static MaterialDialog pickGoal(Activity a, int item) {
        a.findViewById(R.id.tv_goal_days).performClick();
        // Lets the main looper show the goal list, so getLatestDialog returns it and not an
        // earlier dialog.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        // Clicking an item may open a new dialog, so the latest one is looked up again. For the
        // fourth item this is the input dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void enterGoal(Activity a, String days) {
        MaterialDialog input = pickGoal(a, 3);
        input.getInputEditText().setText(days);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void addsHabitFromMainScreen() throws Exception {
        new SPUtils("AppInfo").putInt("version", 1);
        Activity main = launch();
        main.findViewById(R.id.fab_add_habit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddHabitActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(AddHabitActivity.class, intent).setup().get();

        ((EditText) a.findViewById(R.id.et_title)).setText("跑步");
        // The green theme colors the root view, while the finish button turns orange.
        a.findViewById(R.id.iv_color_green).performClick();
        assertEquals(color(R.color.green_main), background(a, R.id.sv_root));
        assertEquals(color(R.color.orange_main), background(a, R.id.bn_finish_add));
        // Every day starts selected. These two clicks clear Monday and Saturday, which gives
        // 1011110 with Sunday first.
        a.findViewById(R.id.tv_mon).performClick();
        a.findViewById(R.id.tv_sat).performClick();
        // The second list item sets 60 days.
        pickGoal(a, 1);
        assertEquals("60天", text(a, R.id.tv_goal_days));
        // 20 is below 21, so it is refused with a toast and the 60-day goal stays.
        enterGoal(a, "20");
        assertEquals("目标在21~365天之间，请重新输入~", ShadowToast.getTextOfLatestToast());
        assertEquals("60天", text(a, R.id.tv_goal_days));
        // Clears the recorded toasts, so the next check has to see a newly shown toast rather than
        // the previous one.
        ShadowToast.reset();
        // 99999999999 doesn't fit in an int; it is refused with the same toast rather than
        // crashing.
        enterGoal(a, "99999999999");
        assertEquals("目标在21~365天之间，请重新输入~", ShadowToast.getTextOfLatestToast());
        enterGoal(a, "30");
        // The reminder starts off for a new habit; this click turns it on, which is stored as
        // true.
        a.findViewById(R.id.tv_remind_mode).performClick();
        a.findViewById(R.id.tv_remind_time).performClick();
        // Runs the pending fragment transaction, so the time picker's view exists before it is
        // looked up.
        a.getFragmentManager().executePendingTransactions();
        View picker = a.getFragmentManager().findFragmentByTag("TimePickerDialog").getView();
        ((RadialPickerLayout) picker.findViewById(R.id.time_picker)).setTime(7, 5);
        picker.findViewById(R.id.ok).performClick();
        a.findViewById(R.id.bn_finish_add).performClick();

        List<Habit> habits = DataSupport.findAll(Habit.class);
        assertEquals(1, habits.size());
        Habit h = habits.get(0);
        // Green is stored as color theme 2, and the start day is today.
        assertEquals("跑步 1011110 30 2 true 07:05 " + DateTimeUtils.getToday(),
                h.getTitle() + " " + h.getRepeatDayOfWeek() + " " + h.getGoalDays() + " " + h.getColorTheme()
                        + " " + h.isRemind() + " " + h.getRemindTime() + " " + h.getStartDay());
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // The habit id is read back from the intent saved in the scheduled alarm's PendingIntent.
        assertEquals(h.getId(), shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
                .getSavedIntent().getIntExtra("habit_id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesEmptyAndDuplicateTitle() throws Exception {
        saveHabit("跑步", "21:00");
        Activity a = Robolectric.setupActivity(AddHabitActivity.class);
        a.findViewById(R.id.bn_finish_add).performClick();
        // An empty title is refused with a dialog, found by searching the texts of the dialog's
        // decor view.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你需要养成啥习惯呢"));
        ((EditText) a.findViewById(R.id.et_title)).setText("跑步");
        a.findViewById(R.id.bn_finish_add).performClick();
        // A title that matches an existing habit gets a second dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该习惯已经添加过啦"));
        // Neither attempt saved anything, and the form stays open.
        assertEquals(1, DataSupport.count(Habit.class));
        assertFalse(a.isFinishing());
    }

    @Test
    public void editsHabitInPlace() throws Exception {
        Habit h = saveHabit("早起", "06:30");
        // 0111111 leaves Sunday off, as the text colors below show.
        h.setRepeatDayOfWeek("0111111");
        h.update(h.getId());
        Activity detail = Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent().putExtra("habit_id", h.getId())).setup().get();
        detail.findViewById(R.id.iv_edit).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(h.getId(), intent.getIntExtra("habit_id", -1));
        Activity a = Robolectric.buildActivity(AddHabitActivity.class, intent).setup().get();

        assertEquals(color(R.color.green_main), background(a, R.id.sv_root));
        // The form is filled from the stored habit, and the finish button shows its edit label.
        assertEquals("早起 21天 2026/01/01 开 06:30 系统默认 完成修改", text(a, R.id.et_title) + " "
                + text(a, R.id.tv_goal_days) + " " + text(a, R.id.tv_start_day) + " " + text(a, R.id.tv_remind_mode)
                + " " + text(a, R.id.tv_remind_time) + " " + text(a, R.id.tv_ringtone) + " " + text(a, R.id.bn_finish_add));
        // An unselected day is drawn white, and a selected day grey_700.
        assertEquals(color(R.color.white), ((TextView) a.findViewById(R.id.tv_sun)).getCurrentTextColor());
        assertEquals(color(R.color.grey_700), ((TextView) a.findViewById(R.id.tv_mon)).getCurrentTextColor());

        ((EditText) a.findViewById(R.id.et_title)).setText("早睡");
        // Blue is stored as color theme 1 (see the expected string below).
        a.findViewById(R.id.iv_color_blue).performClick();
        // The reminder was on, so this click turns it off.
        a.findViewById(R.id.tv_remind_mode).performClick();
        // Selecting Sunday completes the week: 1111111.
        a.findViewById(R.id.tv_sun).performClick();
        enterGoal(a, "100");
        a.findViewById(R.id.bn_finish_add).performClick();

        // Still one habit: editing updates the row with the same id instead of adding one.
        assertEquals(1, DataSupport.count(Habit.class));
        Habit e = DataSupport.find(Habit.class, h.getId());
        assertEquals("早睡 1111111 100 1 false", e.getTitle() + " " + e.getRepeatDayOfWeek() + " "
                + e.getGoalDays() + " " + e.getColorTheme() + " " + e.isRemind());
        assertTrue(a.isFinishing());
    }
}
