/*
 * Sets a one-shot alarm about two minutes after setAlarm. The alarm broadcasts back to this
 * receiver, which queues NetMemoService work with the "com.quavonex.receiver" extra set to true.
 */
package com.quavonex.netmemo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavonex.netmemo.NetMemoService;

import timber.log.Timber;

public class Alarm extends BroadcastReceiver {
    static final long RETRY_INTERVAL_IN_MINUTES = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Alarm: Executing onReceive()!");
        Intent i = new Intent(context, NetMemoService.class);
        i.putExtra("com.quavonex.receiver", true);
        NetMemoService.enqueueWork(context, i);
    }

    public void setAlarm(Context context) {
        Timber.d("Alarm: Executing setAlarm()!");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);


        // The delay is 2 × 60 × 1000 = 120000 ms from now, and RTC_WAKEUP wakes the device. The
        // PendingIntent is equal on every call, so a new call replaces any alarm still pending.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*RETRY_INTERVAL_IN_MINUTES*60, pi); // Millisec * Second * Minute
    }
}
