/*
 * Stores a habit through LitePal and manages its per-day Record rows: marking today done or
 * undone, filling in unfinished days, keeping the finished-day count, and scheduling a daily
 * reminder alarm. Records are always fetched by queries on habit_id rather than from the in-memory
 * list. Methods that change state end with update(id), and the overridden update also resets
 * synced, so every changed habit is returned again by getNotSyncedHabits. The deleted flag is a
 * soft delete: getNotDeletedHabits filters on it, and both receivers skip deleted habits.
 */
package com.jaeger.justdo.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaeger.justdo.receiver.AlarmReceiver;
import com.jaeger.justdo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Habit class mirrors a habit item
 */

public class Habit extends DataSupport{

    /**
     * Used as the habit_id value in every Record query and as the request code of the reminder
     * alarm.
     */
    private int id;

    private String title;

    /**
     * Kept as a day string. It is compared with equals and parsed by DateTimeUtils, so it must use
     * the same format as DateTimeUtils.getToday.
     */
    private String startDay;
    private boolean deleted;
    private List<Record> records = new ArrayList<>();
    private int finishedDays;

    /**
     * Holds one character per weekday. AlarmReceiver posts the reminder only on days whose
     * character is '1'.
     */
    private String repeatDayOfWeek;

    private String remindTime;
    private boolean remind;
    private String ringtone;
    public static String DEFAULT_RINGTONE = "default ringtone";

    private int colorTheme;

    private int goalDays;
    private String objectId;
    private boolean synced;

    /**
     * Condition templates with ? placeholders. Boolean columns are matched against the strings "0"
     * and "1".
     */
    public static String RECORD_OF_DAY_CONDITION = "habit_id = ? and yearandmonth = ? and dayofmonth = ?";
    public static String RECORDS_OF_MONTH_CONDITION = "habit_id = ? and yearandmonth = ? and finished = ?";
    public static String RECORDS_NOT_SYNCED_CONDITION = "habit_id = ? and synced = ?";
    public static String HABITS_NOT_SYNCED_CONDITION = "synced = ?";
    public static String HABITS_NOT_DELETED_CONDITION = "deleted = ?";

    /**
     * Only this constructor sets colorTheme to 1. The other constructors leave it at 0 unless a
     * value is passed.
     */
    public Habit() {
        colorTheme = 1;
    }

    public Habit(String title) {
        this.title = title;
    }

    public Habit(String title, int colorTheme, int goalDays, String startDay,
                 boolean remind, String remindTime, String ringtone) {
        this.title = title;
        this.colorTheme = colorTheme;
        this.goalDays = goalDays;
        this.startDay = startDay;
        this.remind = remind;
        this.remindTime = remindTime;
        this.ringtone = ringtone;
    }

    // Every update marks the habit as not synced.
    @Override
    public synchronized int update(long id){
        // LitePal's update does not write a field that holds its default value, so a plain false
        // assignment would be lost; setToDefault makes this update write synced = false.
        setToDefault("synced");
        super.update(id);
        // Returns 0 whatever super.update reports.
        return 0;
    }

    /**
     * True only when a Record exists for the current calendar day and that Record is finished.
     */
    public boolean checkToday(){
        Record record = getTodayRecord();
        return record != null && record.isFinished();
    }

    /**
     * Uses the habit id as the request code, so each habit has its own PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its extras. The alarm repeats every INTERVAL_DAY from the time
     * that DateTimeUtils derives from remindTime.
     */
    public void setRemindAlarm(Context context) {
        Intent intentToReceiver = new Intent(context, AlarmReceiver.class);
        intentToReceiver.putExtra("habit_id", getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, getId(), intentToReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtMillis = DateTimeUtils.setAlarmTime(getRemindTime());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pi);
        // The alarm is always registered first, then cancelled through the same PendingIntent when
        // reminders are off. Calling this after switching remind off therefore removes the
        // existing alarm.
        if (!isRemind()) {
            am.cancel(pi);
        }
    }

    /**
     * Looks only at the last Record in query order: true if its day is yesterday. With no Records
     * at all, the result is true only if the habit started today.
     */
    public boolean checkYesterday() {
        String today = DateTimeUtils.getToday();
        String yesterday = DateTimeUtils.getYesterday();
        List<Record> records = getRecords();
        int length = records.size();
        boolean is_yesterday_finished;
        if (length != 0) {
            String lastRecordDay = records.get(length - 1).getDay();
            is_yesterday_finished = lastRecordDay.equals(yesterday);
        } else {
            is_yesterday_finished = getStartDay().equals(today);
        }
        return is_yesterday_finished;
    }

    /**
     * Brings the Record rows up to today. If the last recorded day (or startDay when there are
     * none) is before today, it inserts unfinished Records for each day after it and before today.
     * Otherwise it deletes Records from that day back through today and recounts finishedDays.
     */
    public void setNotFinishedRecord(){
        List<Record> records = getRecords();
        int length = records.size();
        String lastRecordDay;
        if(length == 0)
            lastRecordDay = getStartDay();
        else
            lastRecordDay = records.get(length - 1).getDay();
        String today = DateTimeUtils.getToday();
        Calendar todayCalendar = DateTimeUtils.dayToCalendar(today);
        Calendar lastRecordCalendar = DateTimeUtils.dayToCalendar(lastRecordDay);
        // Example: with the last record on day 10 and today being day 13, the loop saves
        // unfinished Records for days 11 and 12. Today itself gets no Record.
        if (lastRecordCalendar.before(todayCalendar)) {
            lastRecordDay = DateTimeUtils.getNextDay(lastRecordDay);
            while (!lastRecordDay.equals(today)) {
                Record record = new Record(this, lastRecordDay, false);
                record.save();
                lastRecordDay = DateTimeUtils.getNextDay(lastRecordDay);
            }
        }else {
            // This branch is reached when the last day is today or later. The loop steps backward,
            // deleting each day until it reaches today; if the last day is today, the loop does
            // nothing.
            while (!lastRecordDay.equals(today)){
                DataSupport.deleteAll(Record.class, "habit_id = ? and day = ?",
                        String.valueOf(id), lastRecordDay);
                lastRecordDay = DateTimeUtils.getBeforeDay(lastRecordDay);
            }
            // The Record for today is removed in this branch even when today is the last recorded
            // day.
            DataSupport.deleteAll(Record.class, "habit_id = ? and day = ?", String.valueOf(id), today);

            List<Record> recordsTmp = DataSupport.where("habit_id = ? and finished = ?",
                    String.valueOf(id), "1").find(Record.class);

            // A count of zero is written through setToDefault, because LitePal would skip a plain
            // 0.
            if (recordsTmp.size() == 0)
                setToDefault("finishedDays");
            else{
                setFinishedDays(recordsTmp.size());
            }
            update(id);
        }
    }

    /**
     * Creates a finished Record if today has none, or marks the existing one finished and
     * unsynced. The finished-day count rises by one in both cases, even if the Record was already
     * finished.
     */
    public void setTodayRecord(){
        Record record = getTodayRecord();
        if (record == null){
            Calendar calendar = Calendar.getInstance();
            setRecordByCalendar(calendar);
        }else{
            record.setFinished(true);
            record.setToDefault("synced");
            record.updateOwn();
        }
        changeFinishedDays(1);
    }

    /**
     * Does nothing when there is no Record for today. Otherwise it clears finished, marks the
     * Record unsynced and lowers the count by one.
     */
    public void cancelTodayRecord(){
        Record record = getTodayRecord();
        if(record != null){
            record.setToDefault("synced");
            record.changeFinished(false);
            changeFinishedDays(-1);
        }
    }

    /**
     * Returns only finished Records. yearAndMonth uses the year*100+month form built in
     * getRecordByCalendar.
     */
    public ArrayList<Record> getRecordsOfMonth(int yearAndMonth){
        ArrayList<Record> records = (ArrayList<Record>)DataSupport.
                where("habit_id = ? and yearandmonth = ? and finished = ?",
                        String.valueOf(id), String.valueOf(yearAndMonth), "1")
                .find(Record.class);
        return records;
    }

    public Record getRecordByCalendar(Calendar calendar){
        // Calendar.MONTH is 0-based, hence the +1. For a year Y and month index 2, the value is
        // Y*100+3.
        int yearAndMonth = calendar.get(Calendar.YEAR) * 100 + (calendar.get(Calendar.MONTH) + 1);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        List<Record> recordList = DataSupport.where(RECORD_OF_DAY_CONDITION,
                        String.valueOf(id), String.valueOf(yearAndMonth), String.valueOf(dayOfMonth))
                        .find(Record.class);
        // If several rows match the same day, only the first one is returned.
        return recordList.size() == 0 ? null : recordList.get(0);
    }

    /**
     * Always saves a new finished Record and does not check for an existing one for that day.
     */
    public void setRecordByCalendar(Calendar calendar) {
        Record record = new Record();
        record.setYearAndMonth(DateTimeUtils.getYearAndMonth(calendar));
        record.setDayOfMonth(DateTimeUtils.getDayOfMonth(calendar));
        record.setFinished(true);
        record.setHabit(this);
        record.save();
    }

    public int getFinishedDays(){
        return finishedDays;
    }

    /**
     * Pass +1 or -1. When the result reaches 0, setToDefault makes update write the 0.
     */
    public void changeFinishedDays(int addOrReduceOne){
        setFinishedDays(finishedDays + addOrReduceOne);
        if(finishedDays == 0)
            setToDefault("finishedDays");
        update(id);
    }

    /**
     * setToDefault is needed so that false is actually written. The alarm is not rescheduled here;
     * setRemindAlarm handles that.
     */
    public void changeRemind(boolean isRemind){
        if(isRemind)
            setRemind(true);
        else {
            setRemind(false);
            setToDefault("remind");
        }
        update(id);
    }

    /**
     * Soft delete: the row stays in the table, and deleted=false is written through setToDefault.
     */
    public void changeDeleted(boolean isDeleted){
        if(isDeleted)
            setDeleted(true);
        else
            setToDefault("deleted");
        update(id);
    }

    private Record getTodayRecord(){
        Calendar calendar = Calendar.getInstance();
        return getRecordByCalendar(calendar);
    }

    public void setFinishedDays(int finishedDays){
        this.finishedDays = finishedDays;
    }

    public static List<Habit> getNotSyncedHabits(){
        return DataSupport.where(HABITS_NOT_SYNCED_CONDITION, "0").find(Habit.class);
    }

    public static List<Habit> getNotDeletedHabits(){
        return DataSupport.where(HABITS_NOT_DELETED_CONDITION, "0").find(Habit.class);
    }

    public List<Record> getNotSyncedRecords(){
        return DataSupport.where(RECORDS_NOT_SYNCED_CONDITION, String.valueOf(id), "0").
                find(Record.class);
    }

    public List<Record> getRecords(){
        return  DataSupport.where("habit_id = ?", String.valueOf(id))
                .find(Record.class);
    }

    public void setRecords(List<Record> records){
        this.records = records;
    }

    public int getId(){
        return this.id;
    }

    public void setId(int id){
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    /**
     * Only changes the in-memory state and marks remind for default. The caller must call update
     * or save to persist it.
     */
    public void updateRemind(boolean remind) {
        if (!remind)
            setToDefault("remind");
        else
            this.remind = true;
    }

    /**
     * A null ringtone counts as the default one.
     */
    public boolean isDefaultRingtone() {
        return getRingtone() == null || getRingtone().equals(DEFAULT_RINGTONE);
    }

    public int getColorTheme() {
        return colorTheme;
    }

    public void setColorTheme(int colorTheme) {
        this.colorTheme = colorTheme;
    }

    public int getGoalDays() {
        return goalDays;
    }

    public void setGoalDays(int goalDays) {
        this.goalDays = goalDays;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isSynced() {
        return synced;
    }

    // Always marks the habit as synced; the flag is cleared via setToDefault("synced").
    public void setSynced(boolean synced) {
        this.synced = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getRepeatDayOfWeek() {
        return repeatDayOfWeek;
    }

    public void setRepeatDayOfWeek(String repeatDayOfWeek) {
        this.repeatDayOfWeek = repeatDayOfWeek;
    }
}
