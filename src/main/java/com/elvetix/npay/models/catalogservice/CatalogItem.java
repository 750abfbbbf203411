package com.elvetix.npay.models.catalogservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An item of the in-app catalog, with its details in the order es, en, pt. */
public abstract class CatalogItem {
    @SerializedName("id_item")
    private String idItem;
    private String sku;
    private List<Detail> details;
    private Billing billing;

    public String getIdItem() {
        return idItem;
    }

    public String getSku() {
        return sku;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public Billing getBilling() {
        return billing;
    }
}
