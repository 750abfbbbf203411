/*
 * Wires the SDK together. build() keeps the application context, sets up Prefs, saves the SDK key
 * and starts header identification only when Queries holds no credential. NPayBuilder's methods
 * read that shared state afterwards: the static appContext and the key stored under "sdk_key".
 * Because of this, build() must run before any of them. Catalog and subscription requests go
 * through NPayRestClient and are parsed with Gson before the result and the raw body reach the
 * caller's listener. A purchase checks for a credential, runs IdentificationProcess when there is
 * none, and only then reaches the purchase dialog.
 */
package com.elvetix.npay;

import android.content.Context;

import com.elvetix.npay.dialogs.DialogPurchasing;
import com.elvetix.npay.header.HeaderReader;
import com.elvetix.npay.header.OnReadHeaderResponse;
import com.elvetix.npay.identification.IdentificationProcess;
import com.elvetix.npay.identification.OnIdentificationProcess;
import com.elvetix.npay.interfaces.OnCheckout;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.interfaces.OnQuickCheckoutResponse;
import com.elvetix.npay.interfaces.OnSingleBillingServices;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CatalogServiceResponse;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.Prefs;
import com.elvetix.npay.utils.Queries;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * The SDK's entry: an app builds it once with its context and SDK key, then asks NPayBuilder for
 * the catalog, a purchase or a subscription's detail.
 */
public class NPay {
    /**
     * Kept static because NPayBuilder holds no reference to an NPay but needs a context for the
     * credential store. Only build() sets it, so it is null until build() has run.
     */
    private static Context appContext;
    /**
     * build() dereferences this at once, so setContext must be called with a non-null context
     * before build().
     */
    private Context context;
    /**
     * build() saves this under "sdk_key" in Prefs, where every NPayBuilder request reads it back.
     */
    private String clientSecret;
    private String keyword;
    private String media;

    /**
     * Each setter returns this, so the calls can be chained and end in build().
     */
    public NPay setContext(Context context) {
        this.context = context;
        return this;
    }

    public NPay setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    public NPay setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public NPay setMedia(String media) {
        this.media = media;
        return this;
    }

    /**
     * Readies the SDK: stores the SDK key that every request sends and, when no credential is
     * stored yet, identifies the device by the network's headers.
     */
    public NPay build() {
        // Stored before anything else so that NPayBuilder can later reach the database without a
        // context of its own.
        appContext = context.getApplicationContext();
        // Prefs has to be set up before putString below and before any NPayBuilder request reads
        // the key back.
        Prefs.init(context);
        // A later build() overwrites the key saved by an earlier one, since putString replaces the
        // value under the same name.
        Prefs.putString("sdk_key", clientSecret);
        // Header identification runs only for a device with no stored credential. Once a
        // credential exists, build() makes no network call.
        if (Queries.getCredentials(context) == null) {
            new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                @Override
                public void onFinishReadHeaderResponse(HeaderResponse result) {
                    // A meta code other than 200 means the server answered but did not identify
                    // the customer. Its description is logged and nothing else happens; a 200
                    // answer is not acted on here at all.
                    if (result.getMeta().getCode() != 200) {
                        LogUtility.printGenericError("Header identification refused: " + result.getMeta().getDescription());
                    }
                }

                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The failure is only logged: build() has already returned this, and the app
                    // gets no callback.
                    LogUtility.printGenericError("Header identification failed: " + statusCode + " - " + responseString);
                }
            }).readHeader();
        }
        return this;
    }

    /**
     * Keeps no state of its own. Every request reads the SDK key that NPay.build() put in Prefs,
     * so an instance is only useful after build().
     */
    public static final class NPayBuilder {

        /**
         * Asks for the in-app catalog of the customer's country and carrier.
         */
        public void getSingleBillingServices(final OnSingleBillingServices onSingleBillingServices) {
            RequestParams params = new RequestParams();
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            NPayCredential credential = Queries.getCredentials(appContext);
            // Country and carrier are added only when a credential exists; without one, the
            // request carries just the SDK key.
            if (credential != null) {
                params.put("country_code", credential.getCountry_code());
                params.put("id_carrier", credential.getId_carrier());
            }
            // The path is relative to the in-app API, which ApiType.INAPP selects in
            // NPayRestClient.
            NPayRestClient.get(ApiType.INAPP, "catalog/", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Gson maps the body onto CatalogServiceResponse. The listener then gets both
                    // item lists exactly as parsed, along with the raw text.
                    CatalogServiceResponse result = new Gson().fromJson(responseString, CatalogServiceResponse.class);
                    onSingleBillingServices.getSingleBillingServicesResponse(responseString,
                            result.getData().getConsumable(), result.getData().getNonConsumable());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures pass straight through with the handler's status, headers, body and
                    // throwable.
                    onSingleBillingServices.onError(statusCode, headers, responseString, throwable);
                }
            });
        }

        /**
         * Buys the item with that SKU; a customer not identified yet goes through the PIN
         * identification first.
         */
        public void purchase(final Context context, final String sku, final int type, final OnCheckout onCheckout) {
            // A stored credential skips identification and goes to the purchase dialog at once.
            if (Queries.getCredentials(context) != null) {
                checkout(context, sku, type, onCheckout);
                return;
            }
            // Only a callback with identified set to true goes on to checkout, using the sku, type
            // and listener captured here. The other callbacks are forwarded to the same
            // OnCheckout, so one listener covers both stages.
            new IdentificationProcess(context, new OnIdentificationProcess() {
                @Override
                public void onFinishIdentification(boolean identified) {
                    if (identified) {
                        checkout(context, sku, type, onCheckout);
                    }
                }

                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onCheckout.onError(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onOK() {
                    // The identification dialog's OK and cancel buttons reach the caller as
                    // onDialogAccept and onDialogCancel.
                    onCheckout.onDialogAccept();
                }

                @Override
                public void onCancel() {
                    onCheckout.onDialogCancel();
                }
            }).doIdentification();
        }

        /**
         * Hands the SKU, the type and a relay listener to DialogPurchasing.Builder. The dialog's
         * response and error are passed to onCheckout unchanged.
         */
        private void checkout(Context context, String sku, int type, final OnCheckout onCheckout) {
            new DialogPurchasing.Builder(context, sku, type, new OnQuickCheckoutResponse() {
                @Override
                public void onResponse(NPayCheckoutResponse nPayCheckoutResponse, String response) {
                    onCheckout.onCheckoutResponse(nPayCheckoutResponse, response);
                }

                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onCheckout.onError(statusCode, headers, responseString, throwable);
                }
            });
        }

        /**
         * Asks for a subscription's detail, its names in es, en and pt.
         */
        public void getDetailRecurringBillingService(String idService, final OnDetailRecurringBillingService onDetailRecurringBillingService) {
            RequestParams params = new RequestParams();
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            // Unlike the catalog request, this one sends no credential fields, only the SDK key
            // and the service id.
            params.put("id_service", idService);
            NPayRestClient.get(ApiType.INAPP, "subscription/detail/", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Gson maps the body onto DetailRecurringBillingResponse, and the listener
                    // also receives the raw text.
                    onDetailRecurringBillingService.getDetail(
                            new Gson().fromJson(responseString, DetailRecurringBillingResponse.class), responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // HTTP failures are forwarded with all four handler arguments.
                    onDetailRecurringBillingService.onError(statusCode, headers, responseString, throwable);
                }
            });
        }
    }
}
