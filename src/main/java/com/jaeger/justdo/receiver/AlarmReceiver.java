/*
 * Handles the reminder alarm broadcast for one habit by loading the habit from its habit_id extra.
 * It posts a notification only if the habit exists and is not soft-deleted. The notification opens
 * the habit's detail screen and plays either the habit's ringtone or the default sound. It is
 * shown only when the habit's repeatDayOfWeek marks the current weekday.
 */
package com.jaeger.justdo.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.jaeger.justdo.R;
import com.jaeger.justdo.activity.HabitDetailActivity;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.utils.DateTimeUtils;

import org.litepal.crud.DataSupport;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the value used when the extra is missing. In that case find is expected to return
        // null, so no notification is posted.
        int id = intent.getIntExtra("habit_id", -1);
        Habit habit = DataSupport.find(Habit.class, id);
        if(habit != null && !habit.isDeleted())
            sendNotification(context, intent, habit, id);
    }

    private void sendNotification(Context context, Intent intent, Habit habit, int id) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle("习惯提醒")
                .setContentText("该" + habit.getTitle() + "啦~")
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true);
        // A custom ringtone is parsed as a Uri. Otherwise setDefaults replaces the earlier
        // vibrate-only default with vibrate plus the default sound.
        if(!habit.isDefaultRingtone())
            builder.setSound(Uri.parse(habit.getRingtone()));
        else
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
        Intent clickIntent = new Intent(context, HabitDetailActivity.class);
        clickIntent.putExtra("habit_id", habit.getId());
        // Using the habit id as the request code keeps the tap intents of different habits apart.
        PendingIntent pi = PendingIntent.getActivity(context, habit.getId(), clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        // The repeat string is indexed by the weekday value minus one, and '1' means the reminder
        // is shown that day. Using the habit id as the notification id makes each new reminder
        // replace the previous one for the same habit.
        int dayOfWeek = DateTimeUtils.getDayOfWeekToday();
        // Notify only on the days of week selected for this habit
        if (habit.getRepeatDayOfWeek().charAt(dayOfWeek - 1) == '1')
            manager.notify(id, builder.build());
    }
}
