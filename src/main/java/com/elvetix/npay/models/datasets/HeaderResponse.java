/*
 * Gson model of an identification answer, where meta holds the status code and text and data holds
 * the customer's fields. NPay.build() treats a meta code other than 200 as a refusal.
 */
package com.elvetix.npay.models.datasets;

import com.google.gson.annotations.SerializedName;

/** The customer that the billing server identified, by the network's headers or by a PIN. */
public class HeaderResponse {
    private Meta meta;
    private Data data;

    public Meta getMeta() {
        return meta;
    }

    public Data getData() {
        return data;
    }

    /**
     * The same seven fields as NPayCredential. SerializedName maps the snake_case keys onto the
     * camelCase names, and a missing key leaves its field null.
     */
    public static class Data {
        private String msisdn;
        @SerializedName("mobile_account_token")
        private String mobileAccountToken;
        @SerializedName("id_customer")
        private String idCustomer;
        private String uuid;
        @SerializedName("country_code")
        private String countryCode;
        @SerializedName("id_carrier")
        private String idCarrier;
        private String register;

        public String getMsisdn() {
            return msisdn;
        }

        public String getMobileAccountToken() {
            return mobileAccountToken;
        }

        public String getIdCustomer() {
            return idCustomer;
        }

        public String getUuid() {
            return uuid;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getIdCarrier() {
            return idCarrier;
        }

        public String getRegister() {
            return register;
        }
    }
}
