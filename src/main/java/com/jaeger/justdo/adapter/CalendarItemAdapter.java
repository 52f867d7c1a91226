package com.jaeger.justdo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Record;

import java.util.ArrayList;

/**
 * Shows one day per cell from a list of Records. Finished days get grey text on a white round
 * shape, the others white text on no background.
 */
public class CalendarItemAdapter extends ArrayAdapter {

    int resource;
    ArrayList<Record> recordList = new ArrayList<>();

    public CalendarItemAdapter(Context context, int resource, ArrayList<Record> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // ArrayAdapter keeps this same list, so getView and the adapter's count read the same
        // data.
        recordList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Record record = recordList.get(position);
        ViewHolder viewHolder;
        View view = convertView;
        // A cell is inflated only when no recycled view is passed in. The holder is stored in the
        // tag so later calls skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.tvDay = (TextView) view.findViewById(R.id.tv_day);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvDay.setText(record.getDay());
        // check background color
        Resources rsc = getContext().getResources();
        if (record.isFinished()) {
            viewHolder.tvDay.setTextColor(rsc.getColor(R.color.grey));
            viewHolder.tvDay.setBackgroundResource(R.drawable.shape_round_white);
        } else {
            // a recycled cell may still show a finished day
            viewHolder.tvDay.setTextColor(rsc.getColor(R.color.white));
            viewHolder.tvDay.setBackgroundResource(0);
        }

        return view;
    }

    private class ViewHolder{
        private TextView tvDay;
    }
}
