/*
 * Sends a text message carrying the device token to a given number and reports the send outcome to
 * an OnSMSAction callback. sendSms builds the body, registers a receiver for the sent broadcast
 * and hands both pending intents to SmsManager. The receiver forwards its result code to the
 * callback. unregisterBroadcast unregisters the stored receiver without a null check, so it
 * expects a prior sendSms and no second call before the next send.
 */
package com.elvetix.smo.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.elvetix.smo.SilentMo;

/**
 * Sends SMS without user intervention, which means 'silent'
 */

public class SilentSmsManager {
    private Context context;
    private OnSMSAction smsAction;
    private BroadcastReceiver broadcastReceiver;

    public SilentSmsManager(Context context, OnSMSAction smsAction) {
        this.context = context;
        this.smsAction = smsAction;
    }

    public void sendSms(String phone) {
        // The body is the fixed prefix joined directly to the token: a token "abc" gives
        // "SMOPTOKENabc".
        String smsBody = "SMOPTOKEN" + SilentMo.getInstance().getDeviceToken();

        String SMS_SENT = "SMS_SENT";
        String SMS_DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(SMS_SENT), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(SMS_DELIVERED), 0);

        // Each call replaces the stored receiver, unregistering the one from an earlier call.
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode is the outcome the platform attached to the sent broadcast, and it
                // is passed on unchanged.
                smsAction.smsResult(getResultCode());
            }
        };

        // Only SMS_SENT has a receiver here, so the delivery broadcast reaches no listener in this
        // class.
        context.registerReceiver(broadcastReceiver, new IntentFilter(SMS_SENT));

        SmsManager smsManager = SmsManager.getDefault();

        smsManager.sendTextMessage(phone, null, smsBody, sentPendingIntent,
                deliveredPendingIntent);
    }

    public void unregisterBroadcast() {
        context.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }
}
