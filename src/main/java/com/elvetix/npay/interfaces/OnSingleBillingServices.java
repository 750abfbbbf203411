/*
 * Receives the catalog as its raw body plus the consumable and non-consumable lists Gson parsed
 * from it. On failure it gets the HTTP status, headers, body and throwable instead.
 */
package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.catalogservice.Consumable;
import com.elvetix.npay.models.catalogservice.NonConsumable;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public interface OnSingleBillingServices {
    void getSingleBillingServicesResponse(String response, List<Consumable> consumables, List<NonConsumable> nonConsumables);

    void onError(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
