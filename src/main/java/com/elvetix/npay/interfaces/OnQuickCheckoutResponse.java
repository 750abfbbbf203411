/*
 * Callbacks of the purchase dialog: the checkout result both parsed and as raw text, or the
 * details of an HTTP failure.
 */
package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.checkout.NPayCheckoutResponse;

import cz.msebera.android.httpclient.Header;

public interface OnQuickCheckoutResponse {
    void onResponse(NPayCheckoutResponse nPayCheckoutResponse, String response);

    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
