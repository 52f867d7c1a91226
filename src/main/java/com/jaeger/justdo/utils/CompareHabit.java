/*
 * Orders habits by reminder time. Each "H:mm" string loses its colon and is read as an integer, so
 * "9:05" becomes 905 and sorts before "10:30" (1030).
 */
package com.jaeger.justdo.utils;

import com.jaeger.justdo.model.Habit;

import java.util.Comparator;

public class CompareHabit implements Comparator<Habit>{

    private int getIntByTimeString(String timeString) {
        return Integer.valueOf(timeString.replace(":", ""));
    }

    @Override
    public int compare(Habit h1, Habit h2) {
        String time1 = h1.getRemindTime();
        String time2 = h2.getRemindTime();

        int num = getIntByTimeString(time1) - getIntByTimeString(time2);

        return num;
    }
}
