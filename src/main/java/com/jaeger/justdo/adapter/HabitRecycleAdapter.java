/*
 * Binds each Habit to a card in a RecyclerView. onCreateViewHolder inflates layout_habit_item, and
 * the ViewHolder looks up its views once. onBindViewHolder then fills the title, theme color, day
 * counts, today's dot, reminder state and connector lines. A tap on a card opens
 * HabitDetailActivity with that habit's id and expects a result back in the hosting activity.
 * Theme colors come from a static table that is filled on first use and shared by all instances of
 * this class.
 */
package com.jaeger.justdo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.justdo.R;
import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.model.Habit;

import java.util.ArrayList;
import java.util.List;

public class HabitRecycleAdapter extends RecyclerView.Adapter<HabitRecycleAdapter.ViewHolder>{

    private Context context;
    private List<Habit> habits = new ArrayList<>();
    /**
     * Last position passed to onBindViewHolder; the click handler reads its own holder's position
     * instead.
     */
    private int position;
    /**
     * Habit count taken once in the constructor; getItemCount reads the live list, while the
     * last-row line check uses this value.
     */
    private int size;

    /**
     * Five theme colors, filled by the first getColor call of any instance and reused afterwards.
     */
    static int[] colors;

    public HabitRecycleAdapter(Context context, List<Habit> habits) {
        this.context = context;
        this.habits = habits;
        this.size = habits.size();
    }

    @Override
    public HabitRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so layout params apply, but attachToRoot is false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_habit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HabitRecycleAdapter.ViewHolder holder, int position) {

        this.position = position;

        Habit habit = habits.get(position);

        // title
        holder.tvTitle.setText(habit.getTitle());

        // background
        holder.cvRoot.setCardBackgroundColor(this.getColor(habit.getColorTheme()));

        // values
        holder.tvGoalDays.setText("" + habit.getGoalDays());
        // The empty-string prefix turns the int into text; setText with a bare int would look up a
        // string resource instead.
        holder.tvFinishedDays.setText("" + habit.getFinishedDays());

        // donePoint
        if (habit.checkToday()) {
            // Habits done today get a colored dot, the others the grey circle.
            this.setDoneToday(habit.getColorTheme(), holder.ivDonePoint);
        } else {
            holder.ivDonePoint.setImageResource(R.drawable.shape_circle_grey);
        }

        // remind & remindTime
        Resources rsc = this.context.getResources();
        // Both branches reset icon and color, since a holder may be rebound from a habit with the
        // other reminder setting.
        if (habit.isRemind() == false) {
            holder.ivRemind.setImageResource(R.drawable.ic_notifications_off);
            holder.tvRemindTime.setTextColor(rsc.getColor(R.color.grey));
        } else {
            holder.ivRemind.setImageResource(R.drawable.ic_notifications_black_18dp);
            holder.tvRemindTime.setTextColor(rsc.getColor(R.color.black));
        }
        holder.tvRemindTime.setText(habit.getRemindTime());

        // line visibility
        if (position == 0) {
            holder.ivUpLine.setVisibility(View.INVISIBLE);
        } else {
            holder.ivUpLine.setVisibility(View.VISIBLE);
        }
        // With four habits, position 0 hides the up line, position 3 hides the down line, and
        // positions 1 and 2 show both, so the cards read as one joined column.
        if (position == size - 1) {
            holder.ivDownLine.setVisibility(View.INVISIBLE);
        } else {
            holder.ivDownLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list each time rather than the cached size field.
        return habits.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView cvRoot;
        private TextView tvTitle;
        private TextView tvFinishedDays;
        private TextView tvGoalDays;
        private ImageView ivRemind;
        private TextView tvRemindTime;
        private ImageView ivUpLine;
        private ImageView ivDownLine;
        private ImageView ivDonePoint;
        
        public ViewHolder(View itemView) {
            super(itemView);
            // The whole card is the tap target, handled by onClick below.
            itemView.setOnClickListener(this);

            cvRoot = (CardView) itemView.findViewById(R.id.cv_root);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvFinishedDays = (TextView) itemView.findViewById(R.id.tv_finished_days);
            tvGoalDays = (TextView) itemView.findViewById(R.id.tv_goal_days);
            ivRemind = (ImageView) itemView.findViewById(R.id.iv_remind);
            tvRemindTime = (TextView) itemView.findViewById(R.id.tv_remind_time);
            ivUpLine = (ImageView) itemView.findViewById(R.id.iv_up_line);
            ivDownLine = (ImageView) itemView.findViewById(R.id.iv_down_line);
            ivDonePoint = (ImageView) itemView.findViewById(R.id.iv_done_point);
        }

        @Override
        public void onClick(View v) {
            // Looks up the habit by this holder's current position, so a tap resolves to the habit
            // the card now shows.
            Habit habit = habits.get(this.getPosition());
            Intent intent = new Intent(context, HabitDetailActivity.class);
            // The detail screen gets only the id, under key habit_id; context must be an Activity
            // for the cast below, and the result arrives in its onActivityResult with request code
            // 1.
            intent.putExtra("habit_id", habit.getId());
            ((Activity)context).startActivityForResult(intent, 1);
        }
    }

    /**
     * Builds the five dot drawables on every call and picks one; themeColor must be 0 to 4 (pink,
     * blue, green, purple, amber).
     */
    private void setDoneToday(int themeColor, ImageView view) {
        Resources rsc = this.context.getResources();
        Drawable[] colorPoint = new Drawable[]{rsc.getDrawable(R.drawable.shape_round_pink),
                rsc.getDrawable(R.drawable.shape_round_blue), rsc.getDrawable(R.drawable.shape_round_green),
                rsc.getDrawable(R.drawable.shape_round_purple), rsc.getDrawable(R.drawable.shape_round_amber)};
        view.setImageDrawable(colorPoint[themeColor]);
    }

    /**
     * Same five-theme order as setDoneToday, e.g. colorTheme 3 gives purple_main; indices above 4
     * throw.
     */
    public int getColor(int colorTheme){
        if(colors == null) {
            Resources rsc = this.context.getResources();
            colors = new int[]{rsc.getColor(R.color.pink_main), rsc.getColor(R.color.blue_main),
                    rsc.getColor(R.color.green_main), rsc.getColor(R.color.purple_main), rsc.getColor(R.color.amber_main)};
        }
        return colors[colorTheme];
    }
}
