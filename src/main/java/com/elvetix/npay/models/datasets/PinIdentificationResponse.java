/*
 * Gson model of a PIN request's answer: the shared Meta status plus data.pin_id. Because pin_id is
 * an int, it reads as 0 when the key is missing.
 */
package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.SerializedName;

public class PinIdentificationResponse {
    private Meta meta;
    private Data data;

    public Meta getMeta() {
        return meta;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("pin_id")
        private int pinId;

        public int getPinId() {
            return pinId;
        }
    }
}
