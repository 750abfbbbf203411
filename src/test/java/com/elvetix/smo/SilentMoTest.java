/*
 * Checks the silent MO pieces. SilentSmsManager sends the device token by SMS and passes the sent
 * result to its OnSMSAction until its receiver is unregistered. The smo Queries return the last
 * msisdn added, and an empty string once it is removed.
 */
package com.elvetix.smo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.SmsManager;

import com.elvetix.smo.db.Queries;
import com.elvetix.smo.sms.SilentSmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SilentMoTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void sendsTheTokenAndPassesTheSentResultOnUntilUnregistered() throws Exception {
        List<Integer> results = new ArrayList<>();
        // results::add serves as the OnSMSAction, so every result code it receives is recorded.
        SilentSmsManager manager = new SilentSmsManager(context, results::add);
        manager.sendSms("5512345678");

        // ShadowSmsManager records the last text message, with its sent PendingIntent, instead of
        // sending it.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5512345678", sms.getDestinationAddress());
        // The text is SMOPTOKEN followed by the token, a random UUID with its dashes removed, so
        // 32 hex characters.
        assertEquals("SMOPTOKEN" + SilentMo.getInstance().getDeviceToken(), sms.getText());
        // Firing the sent intent with RESULT_OK acts as the radio reporting success, and idling
        // the main Looper delivers that broadcast.
        sms.getSentIntent().send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Activity.RESULT_OK), results);

        manager.unregisterBroadcast();
        // After unregisterBroadcast the same intent reaches no receiver, so the count stays at
        // one.
        sms.getSentIntent().send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }

    @Test
    public void keepsTheLastMsisdnUntilRemoved() {
        Queries.addMsisdn(context, "5511111111");
        Queries.addMsisdn(context, "5522222222");
        assertEquals("5522222222", Queries.getMsisdn(context));
        Queries.removeMsisdn(context);
        assertEquals("", Queries.getMsisdn(context));
    }
}
