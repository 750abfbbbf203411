/*
 * Callbacks of PIN identification: its outcome, HTTP failures, and the dialog's OK and cancel
 * buttons.
 */
package com.elvetix.npay.identification;

import cz.msebera.android.httpclient.Header;

public interface OnIdentificationProcess {
    void onFinishIdentification(boolean identified);

    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);

    void onOK();

    void onCancel();
}
