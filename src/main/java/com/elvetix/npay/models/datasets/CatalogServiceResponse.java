/*
 * Gson model of the catalog answer: a data object holding two lists, read from the JSON keys
 * consumable and non_consumable.
 */
package com.elvetix.npay.models.datasets;

import com.elvetix.npay.models.catalogservice.Consumable;
import com.elvetix.npay.models.catalogservice.NonConsumable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogServiceResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when its key is missing from the JSON, and NPay passes that null on to the listener
         * as it is.
         */
        private List<Consumable> consumable;
        @SerializedName("non_consumable")
        private List<NonConsumable> nonConsumable;

        public List<Consumable> getConsumable() {
            return consumable;
        }

        public List<NonConsumable> getNonConsumable() {
            return nonConsumable;
        }
    }
}
