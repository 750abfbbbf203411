/*
 * Tests HeaderReader, which reads the customer out of the page the header endpoint returns and
 * stores it as the credential. Each test starts from a deleted npay.sqlite, so any credential
 * found afterwards came from this read. readHeader() waits for whichever callback fires first. The
 * cases are a stored customer, a non-200 meta code, and a page that carries no customer at all.
 */
package com.elvetix.npay.header;

import static com.elvetix.npay.TestHost.await;
import static com.elvetix.npay.TestHost.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.elvetix.npay.TestHost;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.utils.Prefs;
import com.elvetix.npay.utils.Queries;
import com.sun.net.httpserver.HttpServer;
import com.valtano.naranyamarketiap.ValtaNo;

import cz.msebera.android.httpclient.Header;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderReaderTest {
    private final List<HeaderResponse> results = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private ValtaNo context;

    @Before
    public void setUp() throws Exception {
        context = TestHost.startValtaNo();
        // Clears the credential stored while startValtaNo ran.
        context.deleteDatabase("npay.sqlite");
    }

    private void readHeader() {
        new HeaderReader.Builder(context, new OnReadHeaderResponse() {
            @Override
            public void onFinishReadHeaderResponse(HeaderResponse result) {
                results.add(result);
            }

            @Override
            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                errors.add(statusCode);
            }
        }).readHeader();
        await(() -> !results.isEmpty() || !errors.isEmpty());
    }

    @Test
    public void theCustomerOfTheSecondScriptIsStored() {
        readHeader();
        // The server embeds the customer JSON as a quoted string in the page's second script; meta
        // code 200 and the matching stored id_customer show it was parsed.
        assertEquals(200, results.get(0).getMeta().getCode());
        assertEquals(results.get(0).getData().getIdCustomer(), Queries.getCredentials(context).getId_customer());
        // MX is the country the server gives the network's line.
        assertEquals("MX", Queries.getCredentials(context).getCountry_code());
    }

    @Test
    public void anAnswerOtherThan200StoresNothingAndStillCallsBack() {
        // With the key cleared, the page still comes back with HTTP 200 but embeds meta code 401,
        // which reaches onFinishReadHeaderResponse rather than onError.
        Prefs.putString("sdk_key", null);
        readHeader();
        assertEquals(401, results.get(0).getMeta().getCode());
        // A non-200 meta code stores no credential.
        assertNull(Queries.getCredentials(context));
    }

    @Test
    public void aPageWithoutTheCustomerIsAnErrorAndClosesTheDialog() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html><body>Conectate a la red</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // Points the SDK at this page for the read only; the finally puts the BillingServer's URL
        // back even if the read times out, so later tests are unaffected.
        System.setProperty("npay.server", "http://127.0.0.1:" + portal.getAddress().getPort() + "/");
        try {
            readHeader();
        } finally {
            System.setProperty("npay.server", TestHost.server().url());
            portal.stop(0);
        }
        // The page answers HTTP 200 but has no customer, so onError receives 200, and the dialog
        // left from the read must be dismissed.
        assertEquals(List.of(200), errors);
        assertFalse(latestDialog().isShowing());
    }
}
