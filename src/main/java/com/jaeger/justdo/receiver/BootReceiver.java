/*
 * Starts RemindService whenever this receiver gets a broadcast, whatever its action.
 */
package com.jaeger.justdo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaeger.justdo.service.RemindService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent remindIntent = new Intent(context, RemindService.class);
        context.startService(remindIntent);
    }
}
