/*
 * Goes through every habit that is not deleted and has each one set its remind alarm with this
 * service as the context, then stops itself within the same call.
 */
package com.jaeger.justdo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaeger.justdo.model.Habit;

/**
 * Registers the remind alarm of every habit again, then stops.
 */
public class RemindService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (Habit habit : Habit.getNotDeletedHabits()) {
            habit.setRemindAlarm(this);
        }
        stopSelf();
        // Not sticky: if the process is killed, the system does not restart the service by itself.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
