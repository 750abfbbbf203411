/*
 * Tests ValtaNo's calls the way Unity makes them, against the BillingServer. System.out is
 * captured between setUp and tearDown because the messages meant for Unity are printed as lines
 * starting with "UnitySendMessage CurrencyPackNet.". messages() keeps the method part of those
 * lines, in order. The cases are the start, the catalog, a refused catalog, and a purchase before
 * and after the server is set to paid.
 */
package com.valtano.naranyamarketiap;

import static com.elvetix.npay.TestHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvetix.npay.R;
import com.elvetix.npay.utils.Prefs;
import com.elvetix.npay.utils.Queries;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.elvetix.npay.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ValtaNoTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ValtaNo valtaNo;

    @Before
    public void setUp() throws Exception {
        // Started before System.out is replaced, so start-up output is not captured.
        valtaNo = TestHost.startValtaNo();
        stdout = System.out;
        // Autoflush makes each println visible in out by the time messages() reads it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        // Restored so that later tests print normally.
        System.setOut(stdout);
    }

    private List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage CurrencyPackNet.")) {
                messages.add(line.substring("UnitySendMessage CurrencyPackNet.".length()));
            }
        }
        return messages;
    }

    @Test
    public void startStoresTheKeyAndTheCredentialThenTheCatalogReachesUnity() {
        assertEquals("your-sdk-key", Prefs.getString("sdk_key", null));
        // The credential at start is the line the header endpoint reports, 5215512345678.
        assertEquals("5215512345678", Queries.getCredentials(valtaNo).getMsisdn());

        valtaNo.getCatalogButtonClick();
        await(() -> messages().contains("CallBackGetStoreITems()"));

        // Each item gives five messages in catalog order: id, sku, English name, the price
        // "$19.99" built from 1999 cents, then SetItemData; the final callback closes the list.
        assertEquals(List.of("ReceiveItemId(item_coins_100)", "ReceiveItemSku(coins_100)", "ReceiveItemName(100 coins)",
                "ReceiveItemLocalPrice($19.99)", "SetItemData()",
                "ReceiveItemId(item_coins_500)", "ReceiveItemSku(coins_500)", "ReceiveItemName(500 coins)",
                "ReceiveItemLocalPrice($79.99)", "SetItemData()", "CallBackGetStoreITems()"), messages());
        assertArrayEquals(new String[]{"coins_100", "coins_500"}, valtaNo.getItemSku());
    }

    @Test
    public void aRefusedCatalogReachesOnError() {
        // Without sdk_key the server answers 401 on every path except the header one.
        Prefs.putString("sdk_key", null);
        valtaNo.getCatalogButtonClick();
        // The refusal is observed through the statusCode log tag.
        await(() -> ShadowLog.getLogsForTag("statusCode").size() > 0);
        assertEquals("401", ShadowLog.getLogsForTag("statusCode").get(0).msg);
    }

    @Test
    public void aPurchaseReachesUnityUnpaidThenPaidWithTheSuccessDialog() throws Exception {
        valtaNo.requestPurchaseButtonClick("coins_500");
        await(() -> messages().contains("onMarketPurchase_ValtaNo()"));

        // Index 2 holds the sku, 3 the customer id and 4 the status, which is failed while the
        // server is unpaid.
        String[] data = valtaNo.getCheckoutData();
        assertEquals("coins_500", data[2]);
        assertEquals(Queries.getCredentials(valtaNo).getId_customer(), data[3]);
        assertEquals("failed", data[4]);
        assertEquals(List.of("GetCheckoutData()", "onMarketPurchase_ValtaNo()"), messages());

        // From here checkouts return success; out.reset() drops the first purchase's messages, so
        // the wait below sees only the second purchase's.
        TestHost.server().setPaid(true);
        out.reset();
        valtaNo.requestPurchaseButtonClick("coins_100");
        await(() -> messages().contains("onMarketPurchase_ValtaNo()"));
        assertEquals("success", valtaNo.getCheckoutData()[4]);
        // A paid checkout ends on the purchase-detail dialog.
        assertEquals(valtaNo.getString(R.string.title_dialog_purchase_detail),
                TestHost.text(TestHost.latestDialog(), R.id.textGenericInfoTitle));
    }
}
