/*
 * Runs the habit calendar screen under Robolectric against a LitePal database. It checks the month
 * grid, month swiping, the finished count, the progress ring and record toggling, plus the toasts
 * that refuse days outside the editable range. The helpers build dates relative to the real
 * current time, so expected values are computed from today rather than fixed. tap() ties the
 * helpers together: it reads the shown month from the header, swipes until the wanted month is
 * shown, finds the day's cell in the adapter and clicks it.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.activity.ShowCountActivity;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static com.jaeger.justdo.StartAppTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The month calendar of a habit, opened from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowCountTest {

    /**
     * Keeps the current time of day and lets add() carry across month and year ends, so two days
     * before the first of a month falls in the previous month.
     */
    static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    static Habit habitStarted(int daysAgo) {
        Calendar c = daysAgo(daysAgo);
        // Calendar.MONTH counts from 0, hence the +1; %02d pads, so month index 0 and day 5 give
        // "/01/05" after the year.
        String start = String.format("%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        // Same arguments as StartAppTest.saveHabit except the start date, which is set relative to
        // today so each test controls how many days ago the habit began.
        Habit h = new Habit("跑步", 2, 21, start, true, "21:00", null);
        h.setRepeatDayOfWeek("1111111");
        // Saving assigns the id that the tests send as the habit_id extra.
        h.save();
        return h;
    }

    static String title(Calendar c) {
        // Matches the header text, with no zero padding on the month; tap() parses this text back.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    /**
     * A down at x 200 and an up 50 ms later at 200 + dx on the same row, with no move events
     * between. The test shows that a negative dx turns to the next month and a positive one to the
     * previous month.
     */
    static void swipe(View gv, float dx) {
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
    }

    /** Swipes to the month of day, taps its cell and returns the cell's day text view. */
    static TextView tap(Activity a, Calendar day) {
        GridView gv = (GridView) a.findViewById(R.id.gv_calendar);
        // Splitting on either character gives the year and the 1-based month; split() drops the
        // empty string after the final 月.
        String[] shown = text(a, R.id.tv_year_and_month).split("[年月]");
        // Month difference from the shown month to the wanted one, with the shown month made
        // 0-based by the +1. Showing month 3 and wanting month index 1 of the same year gives 1 -
        // 3 + 1 = -1, which is one swipe back.
        int diff = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH)
                - Integer.parseInt(shown[0]) * 12 - Integer.parseInt(shown[1]) + 1;
        for (; diff < 0; diff++) swipe(gv, 150);
        for (; diff > 0; diff--) swipe(gv, -150);
        assertEquals(title(day), text(a, R.id.tv_year_and_month));
        ListAdapter adapter = gv.getAdapter();
        // Leading blank cells have an empty day text, so the search lands on the day number
        // written without padding.
        int pos = 0;
        while (!((Record) adapter.getItem(pos)).getDay().equals("" + day.get(Calendar.DAY_OF_MONTH))) pos++;
        // A fresh cell view is built for the position and passed to the click, so any change the
        // click listener makes to it can be read from the returned text view.
        View cell = adapter.getView(pos, null, gv);
        gv.performItemClick(cell, pos, pos);
        return (TextView) cell.findViewById(R.id.tv_day);
    }

    static int finishedRecords(Habit h) {
        // Counts this habit's rows whose finished column holds 1.
        return DataSupport.where("habit_id = ? and finished = ?", "" + h.getId(), "1").count(Record.class);
    }

    @Test
    public void showsMonthSwipesAndTogglesRecentDay() {
        Habit habit = habitStarted(30);
        Intent intent = new Intent().putExtra("habit_id", habit.getId());
        Activity detail = Robolectric.buildActivity(HabitDetailActivity.class, intent).setup().get();
        // Punching the card marks today finished; the later checks of today's cell and of a count
        // of 1 rest on it.
        detail.findViewById(R.id.iv_punch_card).performClick();
        detail.findViewById(R.id.tv_finished_days).performClick();
        // The detail screen opens the calendar for a result, and its intent is replayed to build
        // the calendar activity.
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity a = Robolectric.buildActivity(ShowCountActivity.class, next).setup().get();

        Calendar now = Calendar.getInstance();
        assertEquals(title(now), text(a, R.id.tv_year_and_month));
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month whose first day is a Wednesday (4) starts with 3
        // blank cells in a Sunday-first grid.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        ListAdapter adapter = ((GridView) a.findViewById(R.id.gv_calendar)).getAdapter();
        // The grid holds only the leading blanks and the month's days, with no trailing filler.
        assertEquals(blanks + days, adapter.getCount());
        for (int i = 0; i < blanks; i++) assertEquals("", ((Record) adapter.getItem(i)).getDay());
        assertEquals("1", ((Record) adapter.getItem(blanks)).getDay());
        Record today = (Record) adapter.getItem(blanks + now.get(Calendar.DAY_OF_MONTH) - 1);
        assertTrue(today.isFinished());
        // a cell recycled from the finished day shows an unfinished one without the white round
        int todayPos = blanks + now.get(Calendar.DAY_OF_MONTH) - 1;
        ViewGroup grid = (ViewGroup) a.findViewById(R.id.gv_calendar);
        // Today's cell is offered as the convertView for position 0, or for position 1 when today
        // itself sits at 0 (the first day of a month that starts on a Sunday).
        View cell = adapter.getView(todayPos == 0 ? 1 : 0, adapter.getView(todayPos, null, grid), grid);
        assertNull(cell.findViewById(R.id.tv_day).getBackground());
        assertEquals("1", text(a, R.id.tv_count_num));
        View ring = a.findViewById(R.id.rp_finished_percent);
        // The ring's max and progress are read by reflection: they are the days in the month and
        // the finished days.
        assertEquals(days, (int) ReflectionHelpers.getField(ring, "max"));
        assertEquals(1, (int) ReflectionHelpers.getField(ring, "progress"));

        View gv = a.findViewById(R.id.gv_calendar);
        swipe(gv, -150);
        Calendar month = (Calendar) first.clone();
        month.add(Calendar.MONTH, 1);
        assertEquals(title(month), text(a, R.id.tv_year_and_month));
        // Two swipes back from next month land on the previous month, which is checked by
        // subtracting two months.
        swipe(gv, 150);
        swipe(gv, 150);
        month.add(Calendar.MONTH, -2);
        assertEquals(title(month), text(a, R.id.tv_year_and_month));

        int grey = a.getResources().getColor(R.color.grey);
        // Three taps on the day two days ago. The habit began 30 days ago, so that day is editable
        // and starts unfinished, and the taps give finished, unfinished, finished.
        for (int i = 0; i < 3; i++) {
            TextView tvDay = tap(a, daysAgo(2));
            boolean finished = i != 1;
            // Text on a finished day is grey, and on an unfinished day white.
            assertEquals(finished ? grey : a.getResources().getColor(R.color.white), tvDay.getCurrentTextColor());
            int count = Integer.parseInt(text(a, R.id.tv_count_num));
            assertEquals(count, (int) ReflectionHelpers.getField(ring, "progress"));
            // the month of that day holds today's record too when it is this month
            int expected = (finished ? 1 : 0) + (title(daysAgo(2)).equals(title(now)) ? 1 : 0);
            assertEquals(expected, count);
            // Today's record stays finished throughout, so the database holds 2 finished records
            // when the tapped day is finished and 1 when it is not.
            assertEquals(finished ? 2 : 1, finishedRecords(habit));
            // The habit's stored finished-days count must follow the finished records.
            assertEquals(finishedRecords(habit), DataSupport.find(Habit.class, habit.getId()).getFinishedDays());
        }
    }

    @Test
    public void refusesTodayOlderDaysAndDaysBeforeStart() {
        // The habit begins yesterday, so two days ago lies before its start.
        Habit habit = habitStarted(1);
        Intent intent = new Intent().putExtra("habit_id", habit.getId());
        Activity a = Robolectric.buildActivity(ShowCountActivity.class, intent).setup().get();
        // Today is refused with the same toast as days that are too old.
        tap(a, daysAgo(0));
        assertEquals("只能更改前三天的记录~", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees the toast from the next tap, not this one.
        ShadowToast.reset();
        // Four days ago is also before the start, yet this toast wins, so the range check comes
        // before the start check.
        tap(a, daysAgo(4));
        assertEquals("只能更改前三天的记录~", ShadowToast.getTextOfLatestToast());
        tap(a, daysAgo(2));
        // Two days ago is within range but before the start, so a different toast is shown.
        assertEquals("那时候，你还没添加该习惯呢~", ShadowToast.getTextOfLatestToast());
        // None of the refused taps wrote a record.
        assertEquals(0, DataSupport.count(Record.class));
        assertEquals("0", text(a, R.id.tv_count_num));
    }
}
