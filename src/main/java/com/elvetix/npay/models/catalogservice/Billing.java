package com.elvetix.npay.models.catalogservice;

import com.google.gson.annotations.SerializedName;

/** What an item costs: the amount in cents, its rate and the price shown to the customer. */
public class Billing {
    private Integer amount;
    @SerializedName("id_rate")
    private String idRate;
    @SerializedName("base_price")
    private String basePrice;

    public Integer getAmount() {
        return amount;
    }

    public String getIdRate() {
        return idRate;
    }

    public String getBasePrice() {
        return basePrice;
    }
}
