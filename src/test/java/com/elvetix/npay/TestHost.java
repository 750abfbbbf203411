package com.elvetix.npay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvetix.npay.utils.Queries;
import com.example.billing.BillingServer;
import com.valtano.naranyamarketiap.ValtaNo;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts the program as Android and Unity would, against the billing stand-in. */
public final class TestHost {
    private static BillingServer server;

    /** The billing stand-in, unpaid, with every request of the SDK pointed at it. */
    public static BillingServer server() throws IOException {
        if (server == null) {
            server = BillingServer.start();
            System.setProperty("npay.server", server.url());
        }
        server.setPaid(false);
        return server;
    }

    /** Android creates ValtaNo; its NPay identifies the device by the network's headers. */
    public static ValtaNo startValtaNo() throws IOException {
        server();
        final ValtaNo activity = Robolectric.buildActivity(ValtaNo.class).setup().get();
        await(() -> Queries.getCredentials(activity) != null);
        return activity;
    }

    /** Runs the main Looper until the condition holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the phone number on the identification dialog and asks for the PIN; returns when the PIN screen shows. */
    public static void sendPin(Dialog dialog, String phone) {
        await(() -> ((Spinner) dialog.findViewById(R.id.spinnerCarriers)).getCount() > 0);
        ((EditText) dialog.findViewById(R.id.editPhone)).setText(phone);
        dialog.findViewById(R.id.btnDynamic).performClick();
        await(() -> dialog.findViewById(R.id.editPin) != null);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
