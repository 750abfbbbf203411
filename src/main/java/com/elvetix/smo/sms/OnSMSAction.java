/*
 * Receives the result code reported after a silent SMS is sent.
 */
package com.elvetix.smo.sms;

public interface OnSMSAction {
    void smsResult(int resultCode);
}
