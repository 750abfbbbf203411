/*
 * Gson model of a checkout answer, whose fields sit under a data object. SerializedName maps the
 * snake_case JSON keys onto the camelCase fields.
 */
package com.elvetix.npay.models.checkout;

import com.google.gson.annotations.SerializedName;

public class NPayCheckoutResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Any key missing from the JSON leaves its field null. Status and failureCode are kept as the
     * server's strings and are not parsed into any other type.
     */
    public static class Data {
        @SerializedName("id_checkout")
        private String idCheckout;
        @SerializedName("id_tx")
        private String idTx;
        private String sku;
        @SerializedName("id_customer")
        private String idCustomer;
        private String status;
        @SerializedName("failure_code")
        private String failureCode;

        public String getIdCheckout() {
            return idCheckout;
        }

        public String getIdTx() {
            return idTx;
        }

        public String getSku() {
            return sku;
        }

        public String getIdCustomer() {
            return idCustomer;
        }

        public String getStatus() {
            return status;
        }

        public String getFailureCode() {
            return failureCode;
        }
    }
}
