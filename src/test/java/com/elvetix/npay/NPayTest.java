/*
 * Checks NPay's purchase path for a customer with no stored credential. After npay.sqlite is
 * deleted, purchase() shows an identification dialog. The test types a phone number, enters the
 * PIN the BillingServer issued and accepts. It then expects the accept callback followed by the
 * checkout, and the typed number stored as the credential.
 */
package com.elvetix.npay;

import static com.elvetix.npay.TestHost.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.elvetix.npay.interfaces.OnCheckout;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.utils.Queries;
import com.example.billing.BillingServer;
import com.valtano.naranyamarketiap.ValtaNo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPayTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void aCustomerWithoutCredentialIsIdentifiedByPinBeforeTheCheckout() throws Exception {
        BillingServer server = TestHost.server();
        ValtaNo context = TestHost.startValtaNo();
        // Deleting npay.sqlite after startValtaNo leaves the customer without the credential
        // stored at start, which is the case this test covers.
        context.deleteDatabase("npay.sqlite");

        new NPay.NPayBuilder().purchase(context, "coins_500", 0, new OnCheckout() {
            @Override
            public void onCheckoutResponse(NPayCheckoutResponse nPayCheckoutResponse, String response) {
                events.add("checkout " + nPayCheckoutResponse.getData().getIdCustomer());
            }

            @Override
            public void onDialogCancel() {
                events.add("cancel");
            }

            @Override
            public void onDialogAccept() {
                events.add("accept");
            }

            @Override
            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                events.add("error " + statusCode);
            }
        });
        Dialog identification = TestHost.latestDialog();
        TestHost.sendPin(identification, "5500001111");
        ((EditText) identification.findViewById(R.id.editPin)).setText(server.lastPin());
        // Accepts the PIN copied from server.lastPin(), the PIN the BillingServer issued for this
        // number, in place of reading it from an SMS.
        identification.findViewById(R.id.btnDynamic).performClick();
        // Two events are expected, the accept and then the checkout; await pumps the main Looper
        // until both arrive or 15 seconds pass.
        await(() -> events.size() == 2);

        // The server is unpaid, so the checkout comes back with status failed but still as a 200.
        // That is why it reaches onCheckoutResponse, not onError, carrying the id of the customer
        // just stored.
        assertEquals(List.of("accept", "checkout " + Queries.getCredentials(context).getId_customer()), events);
        // The number typed on the dialog, not the network's 5215512345678, is now the stored
        // msisdn.
        assertEquals("5500001111", Queries.getCredentials(context).getMsisdn());
    }
}
