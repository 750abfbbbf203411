/*
 * Checks DialogUnsubscribe, which looks up a service's name by id and shows it in the removal
 * message. The BillingServer knows only service 7, so id 99 gets a 404, and the dialog is expected
 * to close.
 */
package com.elvetix.npay.dialogs;

import static com.elvetix.npay.TestHost.await;
import static com.elvetix.npay.TestHost.latestDialog;
import static com.elvetix.npay.TestHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.elvetix.npay.R;
import com.elvetix.npay.TestHost;
import com.valtano.naranyamarketiap.ValtaNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUnsubscribeTest {
    private ValtaNo context;

    @Before
    public void setUp() throws Exception {
        context = TestHost.startValtaNo();
    }

    @Test
    public void showsTheRemovedServicesNameInTheDevicesLanguage() {
        // The server returns the name in es, en and pt; under Robolectric's default English locale
        // the en name "VIP News" is expected between the two string resources.
        new DialogUnsubscribe.Builder(context, "7").build();
        Dialog dialog = latestDialog();
        // The title is empty until the response fills it, so the test waits for it.
        await(() -> !text(dialog, R.id.dynamic_title_subscription).isEmpty());
        assertEquals(context.getString(R.string.the_service) + " VIP News " + context.getString(R.string.has_been_removed),
                text(dialog, R.id.dynamic_title_subscription));
    }

    @Test
    public void aFailedRequestClosesTheDialog() {
        new DialogUnsubscribe.Builder(context, "99").build();
        Dialog dialog = latestDialog();
        await(() -> !dialog.isShowing());
    }
}
