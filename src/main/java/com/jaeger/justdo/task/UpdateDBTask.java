/*
 * Runs one-time local data migrations, each guarded by a boolean in the "DataBase" preferences so
 * it runs only until its flag is set. start runs the record migration on a background task, and
 * updateHabitDatabase8 is called directly. The record migration deletes unfinished records and
 * splits each old date string into a year-month and a day. It then marks every record unsynced and
 * starts an upload sync.
 */
package com.jaeger.justdo.task;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.utils.SPUtils;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class UpdateDBTask {
    public static void start() {
        new UpdateDatabaseTask().execute();
    }

    /**
     * Fills the newer habit columns for all rows: unsynced, not deleted, and a seven-character
     * repeat pattern of all 1s.
     */
    public static void updateHabitDatabase8() {
        SPUtils spDatabase = new SPUtils("DataBase");
        boolean isUpdate = spDatabase.getBoolean("update_habit_database_8");
        if(!isUpdate) {
            ContentValues values = new ContentValues();
            values.put("synced", "0");
            values.put("deleted", "0");
            values.put("repeatdayofweek", "1111111");
            DataSupport.updateAll(Habit.class, values);
            // The flag is written only after the update, so if the update throws, it runs again
            // next time.
            spDatabase.putBoolean("update_habit_database_8", true);
        }
    }

    // 将记录完成情况为false的做删除处理
   private static void updateRecordDataBase8() {
        SPUtils spDatabase = new SPUtils("DataBase");
        boolean isUpdate = spDatabase.getBoolean("update_record_database_8");

        if (!isUpdate) {
            // 先删除所有完成情况为false的记录
            ArrayList<Record> records =
                    (ArrayList<Record>) DataSupport.where("finished = ?", "0").find(Record.class);
            for (Record r : records) {
                r.delete();
            }

            // 将旧格式的日期拆分为年月和日
            records.clear();
            ArrayList<Record> allRecords = (ArrayList<Record>) DataSupport.findAll(Record.class);
            for (int i = 0; i < allRecords.size(); i++) {
                Record r = allRecords.get(i);
                // Expects a three-part date: "2015/03/07" gives yearAndMonth 201503 and dayOfMonth
                // 7.
                String[] date = r.getDay().split("/");
                int yearAndMonth = Integer.valueOf(date[0] + date[1]);
                int dayOfMonth = Integer.valueOf(date[2]);
                r.setYearAndMonth(yearAndMonth);
                r.setDayOfMonth(dayOfMonth);
                r.update(r.getId());
            }

            ContentValues values = new ContentValues();
            // Every remaining record is marked unsynced so the upload below sends all of them.
            values.put("synced", "0");
            DataSupport.updateAll(Record.class, values);
            spDatabase.putBoolean("update_record_database_8", true);
            // The upload runs only if a user is logged in, and no listener is attached, so its
            // result is not reported.
            new SyncTask(SyncTask.TYPE_UPLOAD_DATA).start();
        }
    }

    private static class UpdateDatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            updateRecordDataBase8();
            return null;
        }
    }

}
