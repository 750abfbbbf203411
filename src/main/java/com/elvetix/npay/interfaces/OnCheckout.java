/*
 * Listener that a purchase reports to: the parsed checkout result with its raw text, the
 * identification dialog's buttons, and HTTP failures.
 */
package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.checkout.NPayCheckoutResponse;

import cz.msebera.android.httpclient.Header;

public interface OnCheckout {
    void onCheckoutResponse(NPayCheckoutResponse nPayCheckoutResponse, String response);

    void onDialogCancel();

    void onDialogAccept();

    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
