/*
 * Reacts to any broadcast it is registered for. When recordings are still queued in the database,
 * it sets the alarm again. It then always hands off to NetMemoService, with an extra flagging that
 * the receiver started the work.
 */
package com.quavonex.netmemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavonex.netmemo.data.disk.AppDatabase;
import com.quavonex.netmemo.utils.Alarm;

import timber.log.Timber;

public class NetMemoReceiver extends BroadcastReceiver {
    private static final String TAG = NetMemoReceiver.class.getName();

    public NetMemoReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Received broadcast!");

        Timber.d("intent.getAction() = " + intent.getAction());

        AppDatabase appDb = AppDatabase.getInstance(context);
        int recordingCount = appDb.recordingDao().count();

        Timber.d("Recording count: " + recordingCount);
        if(recordingCount > 0) {
            new Alarm().setAlarm(context);
        }

        Intent mailSend = new Intent(context, NetMemoService.class);
        // The service reads this flag only to log which path started it.
        mailSend.putExtra(Params.EXTRA_SENT_BY_NETMEMO_RECEIVER, true);
        NetMemoService.enqueueWork(context, mailSend);
    }
}
