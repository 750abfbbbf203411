package com.elvetix.npay.identification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the text of each incoming SMS on as the "SmsMessage.intent.MAIN" broadcast, whose "pin"
 * extra IdentificationProcess reads to fill the PIN field.
 */
public class PinSmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            context.sendBroadcast(new Intent("SmsMessage.intent.MAIN").putExtra("pin", message.getMessageBody()));
        }
    }
}
