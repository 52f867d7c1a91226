/*
 * Fills a simple list row with a Habit's title, reusing rows through a ViewHolder stored in the
 * view's tag. getView sets only the title text. setDoneToday and getColor support three themes
 * (pink, blue, green) and build their lookup tables anew on each call.
 */
package com.jaeger.justdo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;

import java.util.ArrayList;

public class WidgetHabitAdapter extends ArrayAdapter{

    Context context;
    int resource;
    ArrayList<Habit> habits = new ArrayList<>();
    /**
     * Habit count read once in the constructor.
     */
    int size;


    public WidgetHabitAdapter(Context context, int resource, ArrayList<Habit> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.habits = objects;
        this.size = habits.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Habit habit = habits.get(position);

        ViewHolder viewHolder;
        View view = convertView;

        // With no row to recycle, inflate the layout and cache the title and image views in the
        // tag so later binds skip the lookups.
        if (convertView==null) {

            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            view = inflater.inflate(resource, null);

            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.ivCheckDone = (ImageView) view.findViewById(R.id.iv_back);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only the title is set on each bind, so a recycled row keeps whatever its image view last
        // showed.
        viewHolder.tvTitle.setText(habit.getTitle());
        return view;
    }

    private static class ViewHolder{
        private TextView tvTitle;
        private ImageView ivCheckDone;
    }

    /**
     * themeColor must be 0, 1 or 2; larger values throw ArrayIndexOutOfBoundsException.
     */
    private void setDoneToday(int themeColor, ImageView view) {
        Resources rsc = this.context.getResources();
        Drawable[] colorPoint = new Drawable[]{rsc.getDrawable(R.drawable.shape_round_pink),
                rsc.getDrawable(R.drawable.shape_round_blue), rsc.getDrawable(R.drawable.shape_round_green)};
        view.setImageDrawable(colorPoint[themeColor]);
    }

    /**
     * Builds the three-color table on each call, e.g. colorTheme 1 returns blue_main; indices
     * above 2 throw.
     */
    public int getColor(int colorTheme){
        Resources rsc = this.context.getResources();
        int[] colors = new int[]{rsc.getColor(R.color.pink_main), rsc.getColor(R.color.blue_main),
                rsc.getColor(R.color.green_main)};
        return colors[colorTheme];
    }
}
