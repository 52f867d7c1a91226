package com.jaeger.justdo.model;

import com.jaeger.justdo.utils.DateTimeUtils;

import org.litepal.crud.DataSupport;

import java.util.Calendar;

/**
 * One day's punch record of a habit (table record)
 */
public class Record extends DataSupport {

    private int id;

    private String day;
    // year * 100 + month, month from 1 to 12
    private int yearAndMonth;
    private int dayOfMonth;
    private boolean finished;
    private String objectId;
    private boolean synced;

    // Column habit_id, the id of the habit this record belongs to
    public int habit_id;

    /**
     * "0" matches records not yet synced.
     */
    public static String Record_NOT_SYNCED_CONDITION = "synced = ?";

    public Record() {
    }

    /**
     * day is "yyyy/MM/dd"; yearAndMonth and dayOfMonth are taken from it.
     */
    public Record(Habit habit, String day, boolean finished) {
        Calendar calendar = DateTimeUtils.dayToCalendar(day);
        this.day = day;
        this.yearAndMonth = DateTimeUtils.getYearAndMonth(calendar);
        this.dayOfMonth = DateTimeUtils.getDayOfMonth(calendar);
        this.finished = finished;
        setHabit(habit);
    }

    // Writes this record to its row. Fields holding default values are skipped unless set with
    // setToDefault.
    public void updateOwn() {
        update(id);
    }

    /**
     * Stores the new state and marks the record as not synced, so the change is uploaded.
     */
    public void changeFinished(boolean isFinished) {
        if (isFinished)
            setFinished(true);
        else {
            setFinished(false);
            setToDefault("finished");
        }
        setToDefault("synced");
        updateOwn();
    }

    public void setHabit(Habit habit) {
        this.habit_id = habit.getId();
    }

    public int getId() {
        return id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getYearAndMonth() {
        return yearAndMonth;
    }

    public void setYearAndMonth(int yearAndMonth) {
        this.yearAndMonth = yearAndMonth;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
