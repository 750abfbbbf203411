/*
 * Exercises how DialogPurchasing handles a checkout's outcome against the BillingServer, which
 * startValtaNo leaves unpaid. A known sku therefore comes back with status failed and failure code
 * 2, and an unknown sku as a 404. Each test runs one checkout through checkout(), which records
 * the callback and waits for it. It then checks the result dialog's title and description, and
 * whether a pending purchase was queued in the database.
 */
package com.elvetix.npay.dialogs;

import static com.elvetix.npay.TestHost.await;
import static com.elvetix.npay.TestHost.latestDialog;
import static com.elvetix.npay.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.elvetix.npay.R;
import com.elvetix.npay.TestHost;
import com.elvetix.npay.interfaces.OnQuickCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayItemCheckout;
import com.elvetix.npay.utils.Queries;
import com.valtano.naranyamarketiap.ValtaNo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPurchasingTest {
    private final List<String> events = new ArrayList<>();
    private ValtaNo context;

    @Before
    public void setUp() throws Exception {
        context = TestHost.startValtaNo();
    }

    /**
     * Builds the dialog for the sku with 0, then blocks until either callback adds an event;
     * onResponse records status and failure code, such as "failed 2".
     */
    private void checkout(String sku) {
        new DialogPurchasing.Builder(context, sku, 0, new OnQuickCheckoutResponse() {
            @Override
            public void onResponse(NPayCheckoutResponse nPayCheckoutResponse, String response) {
                events.add(nPayCheckoutResponse.getData().getStatus() + " " + nPayCheckoutResponse.getData().getFailureCode());
            }

            @Override
            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                events.add("error " + statusCode);
            }
        });
        await(() -> !events.isEmpty());
    }

    /**
     * Reads the most recent dialog, so it is only meaningful after the checkout's result dialog
     * has been shown.
     */
    private void assertShown(int title, int description) {
        assertEquals(context.getString(title), text(latestDialog(), R.id.textGenericInfoTitle));
        assertEquals(context.getString(description), text(latestDialog(), R.id.textGenericInfoDescription));
    }

    @Test
    public void noBalanceWithChargePendingOnQueuesTheCharge() {
        // commit() writes the flag synchronously, unlike apply(), so it is already set when the
        // checkout reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("charge_pending", true).commit();
        checkout("coins_100");

        assertEquals(List.of("failed 2"), events);
        assertShown(R.string.title_dialog_purchase_fail, R.string.description_dialog_purchase_no_money);
        // With charge_pending set, the no-money failure queues the item under its id_item, which
        // the server builds as "item_" plus the sku.
        NPayItemCheckout pending = Queries.getItemPurchases(context, "item_coins_100");
        assertEquals("coins_100", pending.getSku());
        assertEquals("100 coins", pending.getItem_name());
        // The server prices coins_100 at 1999 cents, shown as "$19.99"; the queued subtotal holds
        // 19.
        assertEquals(19, pending.getSubtotal());
        assertEquals(Queries.getCredentials(context).getMsisdn(), pending.getMsisdn());
    }

    @Test
    public void noBalanceWithoutChargePendingShowsTheFailure() {
        checkout("coins_100");
        assertEquals(List.of("failed 2"), events);
        assertShown(R.string.title_dialog_purchase_fail, R.string.description_dialog_purchase_detail_fail);
        // Without the flag the same failure queues nothing.
        assertNull(Queries.getItemPurchases(context, "item_coins_100"));
    }

    @Test
    public void aRefusedCheckoutShowsTheFailureAndReachesOnError() {
        // unknown_sku is in neither of the server's item tables, so checkout answers 404 and only
        // onError fires, yet the same failure dialog is shown.
        checkout("unknown_sku");
        assertEquals(List.of("error 404"), events);
        assertShown(R.string.title_dialog_purchase_fail, R.string.description_dialog_purchase_detail_fail);
    }
}
