/*
 * Launches the app as a user would, from the launcher activity the manifest declares. It checks
 * the habit list order, the prompt shown when there are no habits, the start-up dialogs, the
 * reminder service and the stored check day. The other test classes import its static helpers
 * launch, saveHabit, text and waitFor. Every test here writes version 1 to the AppInfo preferences
 * before launching.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.service.RemindService;
import com.jaeger.justdo.utils.DateTimeUtils;
import com.jaeger.justdo.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts from the manifest's launcher activity. Run alone, it prints what the first
 * screen shows: mvn -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Starts the launcher activity that the manifest declares, through the Application. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Looks the launcher up at run time, so the test follows the manifest rather than a named
        // class; asSubclass throws ClassCastException if that component is not an Activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static Habit saveHabit(String title, String remindTime) {
        Habit habit = new Habit(title, 2, 21, "2026/01/01", true, remindTime, null);
        habit.setRepeatDayOfWeek("1111111");
        // Saving gives the habit its database id.
        habit.save();
        return habit;
    }

    static String text(Activity a, int id) {
        // Throws if the id is not found or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier cond) throws Exception {
        // Polls up to 250 times, each time running the main looper's queued tasks and then
        // sleeping 20 ms, so background work gets about 5 seconds. It returns as soon as the
        // condition holds, and the assertion fails if it never does.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    static String texts(View view) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView, including subclasses such as buttons, is a leaf: its text and a " | "
        // separator are appended, and its children are not visited.
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void listsHabitsByRemindTime() throws Exception {
        new SPUtils("AppInfo").putInt("version", 1);
        saveHabit("跑步", "21:00");
        saveHabit("早起", "06:30");
        Activity activity = launch();
        // Printed for a reader only; nothing is asserted on this output.
        System.out.println("Screen: " + texts(activity.getWindow().getDecorView()));
        System.out.println("Dialog: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        ListView lvHabits = (ListView) activity.findViewById(R.id.lv_habits);
        // Habits are listed by remind time, so 06:30 comes before 21:00 even though it was saved
        // second.
        assertEquals("早起", ((Habit) lvHabits.getItemAtPosition(0)).getTitle());
        assertEquals("跑步", ((Habit) lvHabits.getItemAtPosition(1)).getTitle());
        // The add-habit prompt image is gone when habits exist.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_prompt_add_new_habit).getVisibility());
    }

    @Test
    public void promptsToAddWithoutHabits() throws Exception {
        new SPUtils("AppInfo").putInt("version", 1);
        Activity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_prompt_add_new_habit).getVisibility());
    }

    @Test
    public void promptsUntilAnsweredChecksUpdateAndStartsService() throws Exception {
        new SPUtils("AppInfo").putInt("version", 1);
        Activity activity = launch();
        // Launching starts the reminder service.
        assertEquals(RemindService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // Launching stores today as the check day in the default preferences.
        assertEquals(DateTimeUtils.getToday(), new SPUtils().getString("check_day"));
        // the login prompt, then the update log
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        ((MaterialDialog) dialogs.get(1)).getActionButton(DialogAction.POSITIVE).performClick();
        ((MaterialDialog) dialogs.get(0)).getActionButton(DialogAction.NEGATIVE).performClick();
        launch();
        // getShownDialogs() keeps every dialog shown in the test, so a count that is still 2 means
        // the relaunch showed none once both dialogs were answered.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
