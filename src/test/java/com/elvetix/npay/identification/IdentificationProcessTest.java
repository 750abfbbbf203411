/*
 * Drives IdentificationProcess's dialog through choosing country and carrier, entering a phone
 * number, requesting a PIN from the BillingServer and validating it. setUp starts the process and
 * keeps its dialog. The callbacks append "ok", "cancel", "finish" plus the result, or "error" plus
 * the code, so the order of calls can be asserted. One test delivers the PIN as a received SMS
 * broadcast, another checks input and gateway errors, and the third tries a wrong PIN before the
 * right one.
 */
package com.elvetix.npay.identification;

import static com.elvetix.npay.TestHost.await;
import static com.elvetix.npay.TestHost.latestDialog;
import static com.elvetix.npay.TestHost.sendPin;
import static com.elvetix.npay.TestHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.provider.Telephony;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvetix.npay.R;
import com.elvetix.npay.TestHost;
import com.elvetix.npay.utils.Queries;
import com.example.billing.BillingServer;
import com.valtano.naranyamarketiap.ValtaNo;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentificationProcessTest {
    private final List<String> events = new ArrayList<>();
    private BillingServer server;
    private ValtaNo context;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        context = TestHost.startValtaNo();
        new IdentificationProcess(context, new OnIdentificationProcess() {
            @Override
            public void onFinishIdentification(boolean identified) {
                events.add("finish " + identified);
            }

            @Override
            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                events.add("error " + statusCode);
            }

            @Override
            public void onOK() {
                events.add("ok");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        }).doIdentification();
        dialog = latestDialog();
    }

    /** An SMS-DELIVER PDU in UCS-2, as the radio hands an incoming SMS over. */
    private static byte[] pdu(String text) {
        // Writes a fixed header and then the text as UTF-16BE, two bytes per character, with the
        // body's byte count as the header's last byte; "Tu PIN es 1234" has 14 characters, so 28.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.writeBytes(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    private static Intent sms(String text) {
        // An SMS_RECEIVED broadcast carrying a single PDU in the pdus extra and format 3gpp.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(text)}).putExtra("format", "3gpp");
    }

    @Test
    public void thePinArrivingBySmsIsValidatedAndTheCredentialStored() {
        // An SMS without a PIN arrives first, before any PIN was requested; the later wait still
        // expects the field to end up holding the issued PIN.
        context.sendBroadcast(sms("Hola, llegaste a Mexico"));
        sendPin(dialog, "5598765432");
        context.sendBroadcast(sms("Tu PIN es " + server.lastPin()));
        // The PIN field is filled from the SMS, not typed; the wait ends when it matches the PIN
        // the server issued.
        await(() -> server.lastPin().equals(((EditText) dialog.findViewById(R.id.editPin)).getText().toString()));

        dialog.findViewById(R.id.btnDynamic).performClick();
        await(() -> events.contains("finish true"));

        // Each accept on the PIN screen adds one "ok" (the wrong-PIN test shows two), and the
        // finish with true comes last.
        assertEquals(List.of("ok", "finish true"), events);
        assertEquals("5598765432", Queries.getCredentials(context).getMsisdn());
        // No carrier was chosen, so the request carried telcel, the first carrier the server
        // lists, and the server echoes it back in the credential.
        assertEquals("telcel", Queries.getCredentials(context).getId_carrier());
    }

    @Test
    public void anEarlyAcceptAWrongNumberOrACarrierWithoutPinShowErrorsAndCancelReachesOnCancel() {
        // Accepting before the carriers have loaded produces no callback, as the final events list
        // shows.
        dialog.findViewById(R.id.btnDynamic).performClick();
        await(() -> ((Spinner) dialog.findViewById(R.id.spinnerCarriers)).getCount() > 0);
        ((EditText) dialog.findViewById(R.id.editPhone)).setText("55123");
        // Five digits fail the first country's 10-digit length, and the format error is shown at
        // once, with no wait.
        dialog.findViewById(R.id.btnDynamic).performClick();
        assertEquals("Formato de numero invalido!", text(dialog, R.id.textErrorDialog));

        ((Spinner) dialog.findViewById(R.id.spinnerCountries)).setSelection(2);
        // Position 2 is Brasil in the server's list, whose only carrier, Vivo, has no PIN gateway.
        await(() -> "Vivo".equals(((Spinner) dialog.findViewById(R.id.spinnerCarriers)).getSelectedItem().toString()));
        ((EditText) dialog.findViewById(R.id.editPhone)).setText("11987654321");
        // Eleven digits fit Brasil's 10-to-11 range, so the request reaches the server, which
        // answers 401, and the dialog shows the send-PIN failure text.
        dialog.findViewById(R.id.btnDynamic).performClick();
        await(() -> text(dialog, R.id.textErrorDialog).equals(context.getString(R.string.dialog_text_fail_sendpin)));

        dialog.findViewById(R.id.btnCancel).performClick();
        // Neither error produced a callback, so cancel is the only event.
        assertEquals(List.of("cancel"), events);
    }

    @Test
    public void aWrongPinShowsTheServersDescriptionAndTheRightOneThenPasses() {
        sendPin(dialog, "5598765432");
        ((EditText) dialog.findViewById(R.id.editPin)).setText("wrong 1");
        // A wrong PIN gets HTTP 200 with meta code 400 and the description "PIN incorrecto", which
        // the dialog shows as the PIN status.
        dialog.findViewById(R.id.btnDynamic).performClick();
        await(() -> text(dialog, R.id.textStatusPin).equals("PIN incorrecto"));
        // The credential is still the network's line from the start, not the typed number, since
        // no PIN has passed yet.
        assertEquals("5215512345678", Queries.getCredentials(context).getMsisdn());

        ((EditText) dialog.findViewById(R.id.editPin)).setText(server.lastPin());
        // The server removes a pin_id only on a match, so the right PIN validates on the same id
        // after the failed try.
        dialog.findViewById(R.id.btnDynamic).performClick();
        await(() -> events.contains("finish true"));
        assertEquals(List.of("ok", "ok", "finish true"), events);
    }
}
