/*
 * Receives a subscription's parsed detail together with the raw response body, or an HTTP
 * failure's status, headers, body and throwable.
 */
package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;

import cz.msebera.android.httpclient.Header;

public interface OnDetailRecurringBillingService {
    void getDetail(DetailRecurringBillingResponse result, String response);

    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
