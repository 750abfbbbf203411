/*
 * Callbacks of header identification: either the parsed HeaderResponse of an answer, or the
 * details of an HTTP failure.
 */
package com.elvetix.npay.header;

import com.elvetix.npay.models.datasets.HeaderResponse;

import cz.msebera.android.httpclient.Header;

public interface OnReadHeaderResponse {
    void onFinishReadHeaderResponse(HeaderResponse result);

    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
