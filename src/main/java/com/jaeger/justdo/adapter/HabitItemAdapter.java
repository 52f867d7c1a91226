/*
 * Fills one ListView row per Habit with its theme-colored card, title, goal and finished day
 * counts, a dot for today, reminder icon and time, and the lines linking it to the cards above and
 * below. getView reuses rows through a ViewHolder kept in each view's tag. It then calls getColor
 * and setDoneToday, which build their color and drawable tables on first use and index them by the
 * habit's colorTheme. The list size is read once in the constructor and decides which rows hide a
 * line.
 */
package com.jaeger.justdo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;

import java.util.ArrayList;

public class HabitItemAdapter extends ArrayAdapter {

    Context context;
    int resource;
    /**
     * Holds the same list object passed to super, so positions here match the ones ArrayAdapter
     * reports.
     */
    ArrayList<Habit> habits = new ArrayList<>();
    /**
     * Seven dot drawables, one per color theme, filled by the first done-today row and kept for
     * this adapter's lifetime.
     */
    Drawable[] colorPoint;
    /**
     * Grey circle loaded by the first not-done row; that same Drawable instance is then set on
     * every later not-done row.
     */
    Drawable noDonePoint;
    /**
     * Static, so the first instance to call getColor fills it and every later instance of this
     * class reuses those seven colors.
     */
    static int[] colors;
    /**
     * Habit count taken at construction; the last-row check in getView compares against this
     * value, not the list's current length.
     */
    int size;

    public HabitItemAdapter(Context context, int resource, ArrayList<Habit> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.habits = objects;
        this.size = habits.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        Habit habit = habits.get(position);

        // With no row to recycle, inflate the layout and look up its views once, storing them in
        // the tag so recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            // root CardView
            viewHolder.cvRoot = (CardView) view.findViewById(R.id.cv_root);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tvFinishedDays = (TextView) view.findViewById(R.id.tv_finished_days);
            viewHolder.tvGoalDays = (TextView) view.findViewById(R.id.tv_goal_days);
            viewHolder.ivRemind = (ImageView) view.findViewById(R.id.iv_remind);
            viewHolder.tvRemindTime = (TextView) view.findViewById(R.id.tv_remind_time);
            viewHolder.ivUpLine = (ImageView) view.findViewById(R.id.iv_up_line);
            viewHolder.ivDownLine = (ImageView) view.findViewById(R.id.iv_down_line);
            viewHolder.ivDonePoint = (ImageView) view.findViewById(R.id.iv_done_point);
            // save to tag
            view.setTag(viewHolder);
        } else {
            // A recycled row may have shown another habit, so every field below is set again.
            viewHolder = (ViewHolder) view.getTag();
        }

        // background
        viewHolder.cvRoot.setCardBackgroundColor(this.getColor(habit.getColorTheme()));

        // title
        viewHolder.tvTitle.setText(habit.getTitle());

        // days
        viewHolder.tvGoalDays.setText("" + habit.getGoalDays());
        // The empty-string prefix turns the int into text; setText with a bare int would be read
        // as a string resource id.
        viewHolder.tvFinishedDays.setText("" + habit.getFinishedDays());

        // donePoint
        if (habit.checkToday()) {
            this.setDoneToday(habit.getColorTheme(), viewHolder.ivDonePoint);
        } else {
            if (noDonePoint == null) {
                noDonePoint = this.context.getResources().getDrawable(R.drawable.shape_circle_grey);
            }
            viewHolder.ivDonePoint.setImageDrawable(noDonePoint);
        }

        // remind & remindTime
        Resources rsc = this.context.getResources();
        // Both branches set icon and text color, so a recycled row never keeps the other habit's
        // reminder look.
        if (habit.isRemind() == false) {
            viewHolder.ivRemind.setImageResource(R.drawable.ic_notifications_off);
            viewHolder.tvRemindTime.setTextColor(rsc.getColor(R.color.grey));
        } else {
            viewHolder.ivRemind.setImageResource(R.drawable.ic_notifications_black_18dp);
            viewHolder.tvRemindTime.setTextColor(rsc.getColor(R.color.black));
        }
        viewHolder.tvRemindTime.setText(habit.getRemindTime());

        // line visiblity
        if (position == 0) {
            viewHolder.ivUpLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivUpLine.setVisibility(View.VISIBLE);
        }
        // With three habits, position 0 hides the up line, position 2 (size - 1) hides the down
        // line, and position 1 shows both.
        if (position == size - 1) {
            viewHolder.ivDownLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivDownLine.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private static class ViewHolder{
        private CardView cvRoot;
        private TextView tvTitle;
        private TextView tvFinishedDays;
        private TextView tvGoalDays;
        private ImageView ivRemind;
        private TextView tvRemindTime;
        private ImageView ivUpLine;
        private ImageView ivDownLine;
        private ImageView ivDonePoint;
    }

    /**
     * themeColor must be 0 to 6, in the order pink, blue, green, purple, amber, orange, teal; any
     * other value makes the array access throw.
     */
    private void setDoneToday(int themeColor, ImageView view) {
        if(colorPoint == null) {
            Resources rsc = this.context.getResources();
            colorPoint = new Drawable[]{rsc.getDrawable(R.drawable.shape_round_pink),
                    rsc.getDrawable(R.drawable.shape_round_blue), rsc.getDrawable(R.drawable.shape_round_green),
                    rsc.getDrawable(R.drawable.shape_round_purple), rsc.getDrawable(R.drawable.shape_round_amber),
                    rsc.getDrawable(R.drawable.shape_round_orange), rsc.getDrawable(R.drawable.shape_round_teal)};
        }
        view.setImageDrawable(colorPoint[themeColor]);
    }

    /**
     * Uses the same theme order as setDoneToday so card and dot match, e.g. colorTheme 2 returns
     * green_main; values outside 0 to 6 throw ArrayIndexOutOfBoundsException.
     */
    public int getColor(int colorTheme){
        if(colors == null) {
            Resources rsc = this.context.getResources();
            colors = new int[]{rsc.getColor(R.color.pink_main), rsc.getColor(R.color.blue_main),
                    rsc.getColor(R.color.green_main), rsc.getColor(R.color.purple_main), rsc.getColor(R.color.amber_main),
                    rsc.getColor(R.color.orange_main), rsc.getColor(R.color.teal_main)};
        }
        return colors[colorTheme];
    }

}
