/*
 * Feeds a home-screen collection widget with one row per habit that is not deleted. The factory
 * loads the habit list when it is created and reloads it whenever the widget data is reported
 * changed, and the widget host then asks for the count, each row and its id. Each row shows the
 * habit title and a green or grey dot from today's check. Each row also carries the habit id as
 * the fill-in extra for its click.
 */
package com.jaeger.justdo.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the widget list: one row per not-deleted habit with today's state.
 */
public class WidgetSetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HabitViewsFactory(getApplicationContext());
    }

    /**
     * Static, so it holds no reference to the service; it keeps only the application context.
     */
    private static class HabitViewsFactory implements RemoteViewsFactory {
        private Context context;
        /**
         * Starts empty so getCount returns 0 if the host asks before onCreate has loaded the list.
         */
        private List<Habit> habits = new ArrayList<>();

        HabitViewsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            habits = Habit.getNotDeletedHabits();
        }

        // Runs on notifyAppWidgetViewDataChanged
        @Override
        public void onDataSetChanged() {
            // Replaces the list rather than editing it, so rows reflect habits added, deleted or
            // checked since the last load.
            habits = Habit.getNotDeletedHabits();
        }

        @Override
        public void onDestroy() {
            habits.clear();
        }

        @Override
        public int getCount() {
            return habits.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // position indexes the list as loaded by the last onCreate or onDataSetChanged.
            Habit habit = habits.get(position);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget_habit_item);
            rv.setTextViewText(R.id.tv_title, habit.getTitle());
            rv.setImageViewResource(R.id.iv_done,
                    habit.checkToday() ? R.drawable.shape_round_green : R.drawable.shape_circle_grey);
            // Merged into the provider's template intent, which toggles today's record
            Intent fillInIntent = new Intent();
            // The habit id, as an int extra named habit_id, is the only extra this row adds to
            // that template.
            fillInIntent.putExtra("habit_id", habit.getId());
            rv.setOnClickFillInIntent(R.id.ll_widget_item, fillInIntent);
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * The habit id together with hasStableIds true lets the host match rows across reloads by
         * habit instead of by position.
         */
        @Override
        public long getItemId(int position) {
            return habits.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
