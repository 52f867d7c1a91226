/*
 * Syncs habits and their day records between the local LitePal database and a cloud backend, for
 * the logged-in user only. The constructor's type chooses one of three flows in start: upload,
 * download, or counting the user's habits in the cloud. Upload batch-saves the habits not yet
 * synced, links them to the user's "habits" relation, then starts one record-upload task per
 * habit; an atomic counter compared with uploadNum reports success once the last habit's records
 * are done. Download fetches every habit in the relation and saves each one locally. It then
 * gathers each habit's records into the static recordList and, after the last habit answers,
 * inserts them all into the record table. The counters and recordList are static, so they are
 * shared by every SyncTask instance, and listener calls can come from background threads.
 */
package com.jaeger.justdo.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.litepal.tablemanager.Connector;

public class SyncTask {
    /**
     * One of the TYPE_* constants and read only by start; any other value makes start do nothing.
     */
    private int type;
    public static final int TYPE_UPLOAD_DATA = 0;
    public static final int TYPE_DOWNLOAD_DATA = 1;
    public static final int TYPE_CHECK_DATA = 2;

    /**
     * Number of unsynced habits in the current upload; success is reported when finishedUploadNum
     * reaches it.
     */
    private static int uploadNum;
    private static int downloadNum;// 即同步到服务器上的习惯数量

    // counted from worker and main threads
    private static final AtomicInteger finishedUploadNum = new AtomicInteger();
    /**
     * Incremented on each record query callback in a download and compared with downloadNum.
     */
    private static int finishedDownloadNum;

    /**
     * Class and field names used on the cloud side; both directions of the mapping below use these
     * same keys, so a change must match the remote data.
     */
    private static String TABLE_HABIT = "Habit";
    private static String TABLE_RECORD = "Record";
    private static String HABIT_TITLE = "title";
    private static String HABIT_START_DAY = "startDay";
    private static String HABIT_GOAL_DAYS = "goalDays";
    private static String HABIT_FINISHED_DAYS = "finishedDays";
    private static String HABIT_COLOR_THEME = "colorTheme";
    private static String HABIT_REMIND = "remind";
    private static String HABIT_REMIND_TIME = "remindTime";
    private static String HABIT_REPEAT_DAY_OF_WEEK = "repeatDayOfWeek";
    private static String HABIT_DELETED = "deleted";
    private static String RECORD_DAY_OF_MONTH = "dayOfMonth";
    private static String RECORD_YEAR_ADN_MONTH = "yearAndMonth";
    private static String RECORD_FINISHED = "finished";

    /**
     * Static and shared: cleared at the start of each download and filled by every habit's record
     * callback until the batch insert.
     */
    static ArrayList<Record> recordList = new ArrayList<>();
    /**
     * Set only by the cloud-count flow, so it is meaningful only after that flow reports
     * onSuccess.
     */
    private int habitNumInCloud;
    private OnResultListener onResultListener;

    /**
     * With no logged-in user nothing runs and the listener is never called.
     */
    public void start() {
        if (AVUser.getCurrentUser() != null) {
            switch (type) {
                case TYPE_UPLOAD_DATA:
                    new UploadHabitTask().execute();
                    break;
                case TYPE_DOWNLOAD_DATA:
                    startDownloadTask();
                    break;
                case TYPE_CHECK_DATA:
                    startCheckDataInCloudTask();
                    break;
                default:
                    break;
            }
        }
    }

    public SyncTask(int type) {
        this.type = type;
    }

    public int getHabitNumInCloud() {
        return habitNumInCloud;
    }

    private void startCheckDataInCloudTask() {
        // Counts the habits linked to the user without fetching them.
        AVRelation<AVObject> habitOfUser = AVUser.getCurrentUser().getRelation("habits");
        AVQuery habitQuery = habitOfUser.getQuery();
        habitQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    habitNumInCloud = i;
                    if (onResultListener != null) {
                        onResultListener.onSuccess();
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onFail();
                    }
                    LogUtils.d(e.toString());
                }
            }
        });
    }

    private void startDownloadTask() {
        new DownloadTask().execute();
    }

    /**
     * downloadHabit only starts asynchronous queries, so this background task finishes almost at
     * once; the real work runs in the query callbacks.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            downloadHabit();
            return null;
        }
    }

    /**
     * syncHabit makes blocking query.get calls for habits that already have an object id, so it
     * must run off the main thread.
     */
    private class UploadHabitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                syncHabit();
            } catch (AVException e) {
                e.printStackTrace();
                if (onResultListener != null) {
                    onResultListener.onFail();
                }
            }
            return null;
        }
    }


    /**
     * Started from the habit save callback, one per uploaded habit, because syncRecord also makes
     * blocking query.get calls.
     */
    private class uploadRecordTask extends AsyncTask<Void, Void, Void> {
        Habit habit;
        AVObject avHabit;

        public uploadRecordTask(Habit habit, AVObject avHabit) {
            this.habit = habit;
            this.avHabit = avHabit;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                syncRecord(habit, avHabit);
            } catch (AVException e) {
                if (onResultListener != null) {
                    onResultListener.onFail();
                }
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Local habits and cloud objects are paired by index: the i-th habit matches the i-th object
     * in avHabits.
     */
    private void syncHabit() throws AVException {
        final AVUser user = AVUser.getCurrentUser();
        final ArrayList<Habit> habits = (ArrayList<Habit>) Habit.getNotSyncedHabits();
        final int size = habits.size();
        uploadNum = size;
        // The count is reset here, before any record task can start, so totals from an earlier
        // upload do not carry over.
        finishedUploadNum.set(0);

        // With nothing to upload, success is reported at once from the background thread.
        if (size == 0) {
            if (onResultListener != null) {
                onResultListener.onSuccess();
            }
        } else {
            final List<AVObject> avHabits = new ArrayList<>();
            // if the object id doesn't exist, create a new object, otherwise,
            // get the old object to update
            AVQuery<AVObject> query = AVQuery.getQuery(TABLE_HABIT);
            for (Habit habit : habits) {
                String objectId = habit.getObjectId();
                AVObject avHabit;

                // An empty object id means the habit was never uploaded, so a new cloud object is
                // made; otherwise the existing one is fetched so it is updated in place.
                if (TextUtils.isEmpty(objectId)) {
                    avHabit = new AVObject(TABLE_HABIT);
                } else {
                    avHabit = query.get(objectId);
                }
                if (avHabit != null) {
                    avHabit = getAvHabitByHabit(avHabit, habit);
                    avHabits.add(avHabit);
                }
            }
            // All habits are saved in one batch, so one failure sends onFail and no habit is
            // marked synced.
            AVObject.saveAllInBackground(avHabits, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        AVRelation<AVObject> habitsOfUser;
                        habitsOfUser = user.getRelation("habits");

                        for (int i = 0; i < size; i++) {
                            AVObject avHabit = avHabits.get(i);
                            habitsOfUser.add(avHabit);
                            Habit habit = habits.get(i);
                            // Storing the cloud id locally makes the next upload fetch and update
                            // this object instead of creating a duplicate.
                            habit.setObjectId(avHabit.getObjectId());
                            habit.setSynced(true);
                            // Each record task adds exactly one to finishedUploadNum when it
                            // completes.
                            new uploadRecordTask(habit, avHabit).execute();
                            habit.save();
                        }
                        // The user object is saved so the relation entries added above are stored
                        // in the cloud.
                        user.saveInBackground();
                    } else {
                        if (onResultListener != null) {
                            onResultListener.onFail();
                        }
                        LogUtils.d(e.toString());
                    }
                }
            });
        }

    }

    /**
     * Adds one to finishedUploadNum on success, whether the habit had no records or its records
     * were saved. Example: with three habits uploaded, onSuccess fires on the third increment.
     */
    private void syncRecord(final Habit habit, final AVObject avHabit) throws AVException {
        final ArrayList<Record> records = (ArrayList<Record>) habit.getNotSyncedRecords();
        final AVRelation<AVObject> recordsOfHabit = avHabit.getRelation("records");
        final int size = records.size();
        if (size == 0) {
            // incrementAndGet keeps the count right when several record tasks and save callbacks
            // finish at once.
            if (finishedUploadNum.incrementAndGet() == uploadNum) {
                if (onResultListener != null) {
                    onResultListener.onSuccess();
                }
            }
        } else {
            final List<AVObject> avRecords = new ArrayList<>();
            AVQuery<AVObject> query = AVQuery.getQuery(TABLE_RECORD);
            for (Record record : records) {
                String objectId = record.getObjectId();
                AVObject avRecord;
                if (TextUtils.isEmpty(objectId)) {
                    avRecord = new AVObject(TABLE_RECORD);
                } else {
                    avRecord = query.get(objectId);
                }
                if (avRecord != null) {
                    avRecord = getAvRecordByRecord(avRecord, record);
                    avRecords.add(avRecord);
                }
            }
            AVObject.saveAllInBackground(avRecords, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        for (int i = 0; i < size; i++) {
                            AVObject avRecord = avRecords.get(i);
                            Record record = records.get(i);
                            record.setSynced(true);
                            record.setObjectId(avRecord.getObjectId());
                            record.updateOwn();
                            recordsOfHabit.add(avRecord);
                        }
                        // Saving the habit stores the records relation entries added above.
                        avHabit.saveInBackground();
                        int finished = finishedUploadNum.incrementAndGet();
                        LogUtils.d(finished + "fuck");
                        if (finished == uploadNum) {
                            if (onResultListener != null) {
                                onResultListener.onSuccess();
                            }
                        }
                    } else {
                        if (onResultListener != null) {
                            onResultListener.onFail();
                        }
                        LogUtils.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * recordList is cleared before the query so records from an earlier download are not inserted
     * again.
     */
    private void downloadHabit() {
        recordList.clear();
        AVRelation<AVObject> habitsOfUser;
        habitsOfUser = AVUser.getCurrentUser().getRelation("habits");
        AVQuery<AVObject> query = habitsOfUser.getQuery();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    int size = list.size();
                    // When the cloud holds no habits, no record query runs, so neither
                    // SaveRecordToDb nor the listener is reached.
                    downloadNum = size;
                    finishedDownloadNum = 0;
                    for (int i = 0; i < size; i++) {
                        AVObject avHabit = list.get(i);
                        Habit habit = getHabitByAvHabit(avHabit);
                        habit.setSynced(true);
                        // The habit is saved first because its local id is the habit_id given to
                        // its records in downloadRecord.
                        habit.save();
                        downloadRecord(habit, avHabit);
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onFail();
                    }
                    LogUtils.d(e.toString());
                }
            }
        });
    }

    private void downloadRecord(final Habit habit, AVObject avHabit) {
        AVRelation<AVObject> recordsOfHabit;
        recordsOfHabit = avHabit.getRelation("records");
        AVQuery<AVObject> recordQuery = recordsOfHabit.getQuery();
        // At most 1000 records are fetched per habit in this single query.
        recordQuery.setLimit(1000);
        recordQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    for (AVObject avRecord : list) {
                        Record record = getRecordByAvRecord(avRecord);
                        record.habit_id = habit.getId();
                        recordList.add(record);
                    }
                    // Counts habits whose records have arrived; with two habits the batch insert
                    // starts only after the second callback, whichever finishes first.
                    finishedDownloadNum++;
                    LogUtils.d(finishedDownloadNum + "");
                    if (finishedDownloadNum == downloadNum) {
                        new SaveRecordToDb(recordList).execute();
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onFail();
                    }
                    LogUtils.d(e.toString());
                }

            }
        });
    }

    /**
     * Copies nine habit fields onto the cloud object under the keys defined above and returns that
     * same object.
     */
    private static AVObject getAvHabitByHabit(AVObject avObject, Habit habit) {
        avObject.put(HABIT_TITLE, habit.getTitle());
        avObject.put(HABIT_START_DAY, habit.getStartDay());
        avObject.put(HABIT_GOAL_DAYS, habit.getGoalDays());
        avObject.put(HABIT_REPEAT_DAY_OF_WEEK, habit.getRepeatDayOfWeek());
        avObject.put(HABIT_COLOR_THEME, habit.getColorTheme());
        avObject.put(HABIT_REMIND, habit.isRemind());
        avObject.put(HABIT_REMIND_TIME, habit.getRemindTime());
        avObject.put(HABIT_FINISHED_DAYS, habit.getFinishedDays());
        avObject.put(HABIT_DELETED, habit.isDeleted());
        return avObject;
    }

    private static AVObject getAvRecordByRecord(AVObject avObject, Record record) {
        avObject.put(RECORD_YEAR_ADN_MONTH, record.getYearAndMonth());
        avObject.put(RECORD_DAY_OF_MONTH, record.getDayOfMonth());
        avObject.put(RECORD_FINISHED, record.isFinished());
        return avObject;
    }

    /**
     * habit_id is left for the caller to set, because the cloud record does not carry the local
     * habit id.
     */
    private static Record getRecordByAvRecord(AVObject avObject) {
        Record record = new Record();
        record.setYearAndMonth(avObject.getInt(RECORD_YEAR_ADN_MONTH));
        record.setDayOfMonth(avObject.getInt(RECORD_DAY_OF_MONTH));
        record.setFinished(avObject.getBoolean(RECORD_FINISHED));
        record.setObjectId(avObject.getObjectId());
        record.setSynced(true);
        return record;
    }


    /**
     * Mirrors getAvHabitByHabit, reading each field back under the same key.
     */
    private static Habit getHabitByAvHabit(AVObject avHabit) {
        Habit habit = new Habit();
        habit.setObjectId(avHabit.getObjectId());
        habit.setTitle(avHabit.getString(HABIT_TITLE));
        habit.setStartDay(avHabit.getString(HABIT_START_DAY));
        habit.setGoalDays(avHabit.getInt(HABIT_GOAL_DAYS));
        habit.setRepeatDayOfWeek(avHabit.getString(HABIT_REPEAT_DAY_OF_WEEK));
        habit.setRemind(avHabit.getBoolean(HABIT_REMIND));
        habit.setRemindTime(avHabit.getString(HABIT_REMIND_TIME));
        habit.setColorTheme(avHabit.getInt(HABIT_COLOR_THEME));
        habit.setDeleted(avHabit.getBoolean(HABIT_DELETED));
        habit.setFinishedDays(avHabit.getInt(HABIT_FINISHED_DAYS));
        habit.setSynced(true);
        return habit;
    }

    /**
     * Notified once per flow. onFail may come several times in one upload, and both calls may come
     * from a background thread.
     */
    public interface OnResultListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Writes straight into LitePal's record table through the raw database, using lowercase column
     * names, so the column names must match the table LitePal creates for Record.
     */
    private class SaveRecordToDb extends AsyncTask<Void, Void, Void> {
        private ArrayList<Record> records;

        public SaveRecordToDb(ArrayList<Record> records) {
            this.records = records;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogUtils.d("finished");
            SQLiteDatabase db = Connector.getDatabase();
            for (Record record : records) {
                ContentValues values = new ContentValues();
                values.put("yearandmonth", record.getYearAndMonth());
                values.put("dayofmonth", record.getDayOfMonth());
                values.put("finished", record.isFinished());
                values.put("habit_id", record.habit_id);
                values.put("objectid", record.getObjectId());
                values.put("synced", true);
                db.insert("record", null, values);
            }
            return null;
        }

        // the listener hears of success on the main thread, as it does of failure
        @Override
        protected void onPostExecute(Void result) {
            if (onResultListener != null) {
                onResultListener.onSuccess();
            }
        }
    }

    /**
     * Must be set before start for a flow's result to be delivered.
     */
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
