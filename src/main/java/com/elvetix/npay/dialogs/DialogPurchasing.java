/*
 * Runs a one-step in-app purchase behind a non-cancelable loading dialog, and constructing the
 * Builder starts the whole flow, so there is no separate build call. getCatalog fetches the
 * catalog for the stored SDK key and the user's country and carrier. It finds the entry whose SKU
 * matches and keeps its id, localized name and description, rate id and subtotal in Builder
 * fields. makePurchase then posts those fields with the user's credentials to the checkout
 * endpoint. The outcome is shown in an info dialog and passed to the OnQuickCheckoutResponse
 * callback.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnQuickCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.NPayItemCheckout;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CatalogServiceResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.Prefs;
import com.elvetix.npay.utils.Queries;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

public class DialogPurchasing {
    /**
     * Holds both the UI handles and the item data that the catalog response fills in and the
     * checkout request reads, and each Builder runs a single purchase.
     */
    public static final class Builder {
        private OnQuickCheckoutResponse onQuickCheckoutResponse;
        private LoadingView loadingView;
        private Dialog dialog;
        private Context mContext;
        /**
         * Whole currency units derived from the catalog amount, left at 0 when no catalog entry
         * matches the SKU.
         */
        private int subtotal;
        /**
         * Filled from the matching catalog entry, and left null when the SKU is not found or the
         * language is not es, en or pt.
         */
        private String id_item, item_name, description, id_rate;
        private String sku;
        /**
         * Sent unchanged as item_type in the checkout request, and stored as text when the
         * purchase is saved for a pending charge.
         */
        private int type;

        /**
         * Every field must be assigned before initUI runs, because the requests it starts read
         * sku, type and the callback.
         */
        public Builder(Context context, String sku, int type, OnQuickCheckoutResponse onQuickCheckoutResponse) {
            this.mContext = context;
            this.type = type;
            this.sku = sku;
            this.onQuickCheckoutResponse = onQuickCheckoutResponse;
            initUI();
        }

        private void initUI() {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            // Non-cancelable, so the user cannot close it while the catalog and checkout requests
            // are in flight, and only the response handlers dismiss it.
            dialog.setCancelable(false);
            loadingView = dialog.findViewById(R.id.loadingDialog);
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading_purchase));
            // Copies the current window attributes and changes only the size, to full width and
            // content height.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            // Called last, so the dialog and loading view exist before any response handler
            // touches them.
            getCatalog();
        }

        /**
         * Needs stored credentials: their country code and carrier id are sent together with the
         * SDK key read from Prefs.
         */
        private void getCatalog() {
            RequestParams params = new RequestParams();
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            params.put("country_code", Queries.getCredentials(mContext).getCountry_code());
            params.put("id_carrier", Queries.getCredentials(mContext).getId_carrier());

            NPayRestClient.get(ApiType.INAPP, "catalog/", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed catalog request closes the dialog without notifying the callback or
                    // showing a message.
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        loadingView.setLoading(false);
                        // Gson returns null for an empty body, and in that case nothing is looked
                        // up and makePurchase is not called.
                        CatalogServiceResponse nPayResponse = new Gson().fromJson(responseString, CatalogServiceResponse.class);
                        if (nPayResponse != null) {
                            // Only the two-letter language code is compared, so a device set to
                            // en-GB takes the en case.
                            String locale = Locale.getDefault().getLanguage();
                            // Scans every consumable entry, and if several share the SKU the last
                            // one wins.
                            for (int i = 0; i < nPayResponse.getData().getConsumable().size(); i++) {
                                if (nPayResponse.getData().getConsumable().get(i).getSku().equals(sku)) {
                                    // intValue drops any fraction, then integer division by 100
                                    // truncates, so an amount of 1250 gives 12 and 99 gives 0.
                                    subtotal = nPayResponse.getData().getConsumable().get(i).getBilling().getAmount().intValue() / 100;
                                    // Details are read by fixed position per language (es 0, en 1,
                                    // pt 2). Other languages match no case and leave item id,
                                    // name, description and rate unset, while subtotal is still
                                    // updated.
                                    switch (locale) {
                                        case "es":
                                            id_item = nPayResponse.getData().getConsumable().get(i).getIdItem();
                                            item_name = nPayResponse.getData().getConsumable().get(i).getDetails().get(0).getName();
                                            description = nPayResponse.getData().getConsumable().get(i).getDetails().get(0).getDescription();
                                            id_rate = nPayResponse.getData().getConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "en":
                                            id_item = nPayResponse.getData().getConsumable().get(i).getIdItem();
                                            item_name = nPayResponse.getData().getConsumable().get(i).getDetails().get(1).getName();
                                            description = nPayResponse.getData().getConsumable().get(i).getDetails().get(1).getDescription();
                                            id_rate = nPayResponse.getData().getConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "pt":
                                            id_item = nPayResponse.getData().getConsumable().get(i).getIdItem();
                                            item_name = nPayResponse.getData().getConsumable().get(i).getDetails().get(2).getName();
                                            description = nPayResponse.getData().getConsumable().get(i).getDetails().get(2).getDescription();
                                            id_rate = nPayResponse.getData().getConsumable().get(i).getBilling().getIdRate();
                                            break;
                                    }
                                }
                            }

                            // Runs after the consumable scan, so a SKU present in both lists ends
                            // with the non-consumable values.
                            for (int i = 0; i < nPayResponse.getData().getNonConsumable().size(); i++) {
                                if (nPayResponse.getData().getNonConsumable().get(i).getSku().equals(sku)) {
                                    subtotal = nPayResponse.getData().getNonConsumable().get(i).getBilling().getAmount().intValue() / 100;
                                    switch (locale) {
                                        case "es":
                                            id_item = nPayResponse.getData().getNonConsumable().get(i).getIdItem();
                                            item_name = nPayResponse.getData().getNonConsumable().get(i).getDetails().get(0).getName();
                                            description = nPayResponse.getData().getNonConsumable().get(i).getDetails().get(0).getDescription();
                                            id_rate = nPayResponse.getData().getNonConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "en":
                                            id_item = nPayResponse.getData().getNonConsumable().get(i).getIdItem();
                                            item_name = nPayResponse.getData().getNonConsumable().get(i).getDetails().get(1).getName();
                                            description = nPayResponse.getData().getNonConsumable().get(i).getDetails().get(1).getDescription();
                                            id_rate = nPayResponse.getData().getNonConsumable().get(i).getBilling().getIdRate();
                                            break;
                                        case "pt":
                                            id_item = nPayResponse.getData().getNonConsumable().get(i).getIdItem();
                                            item_name = nPayResponse.getData().getNonConsumable().get(i).getDetails().get(2).getName();
                                            description = nPayResponse.getData().getNonConsumable().get(i).getDetails().get(2).getDescription();
                                            id_rate = nPayResponse.getData().getNonConsumable().get(i).getBilling().getIdRate();
                                            break;
                                    }
                                }
                            }
                            // Reached whether or not any entry matched the SKU.
                            makePurchase();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, such as no details entry at
                        // the chosen index, is only printed. makePurchase is then skipped and the
                        // callback is not told.
                        e.printStackTrace();
                    }
                }
            });
        }




        private void makePurchase() {
            // Turns the spinner back on, since the catalog handler switched it off before calling
            // here.
            loadingView.setLoading(true);
            //Args Purchase
            NPayCredential n_pay_credential = Queries.getCredentials(mContext);
            // Copied into final locals so the anonymous response handler can store them if the
            // purchase is saved for a later charge.
            final String id_customer, msisdn, mobile_account, uuid;
            id_customer = n_pay_credential.getId_customer();
            msisdn = n_pay_credential.getMsisdn();
            mobile_account = n_pay_credential.getMobile_account_token();
            uuid = n_pay_credential.getUuid();

            RequestParams params = new RequestParams();
            params.put("id_item", id_item);
            params.put("description", description);
            params.put("item_name", item_name);
            params.put("id_rate", id_rate);
            params.put("language_code", Locale.getDefault().getLanguage());
            params.put("sku", sku);
            params.put("item_type", type);
            params.put("sdk_key", Prefs.getString("sdk_key", null));
            params.put("id_customer", n_pay_credential.getId_customer());
            params.put("msisdn", n_pay_credential.getMsisdn());
            params.put("mobile_account_token", n_pay_credential.getMobile_account_token());
            params.put("uuid", n_pay_credential.getUuid());
            // profile is always sent empty, and subtotal as its decimal string.
            params.put("profile", "");
            params.put("subtotal", String.valueOf(subtotal));

            NPayRestClient.post(ApiType.INAPP, "checkout/", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On a failed request the user sees the generic failure dialog and the
                    // callback's onError receives the raw status, headers, body and error.
                    new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail)).build();
                    onQuickCheckoutResponse.onError(statusCode, headers, responseString, throwable);
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // A null parse result or missing data throws inside the try, where the
                        // exception is only printed and the callback is not reached.
                        NPayCheckoutResponse nPayCheckoutResponse = new Gson().fromJson(responseString, NPayCheckoutResponse.class);

                        // Only the exact status text success counts as a completed purchase.
                        if (nPayCheckoutResponse.getData().getStatus().equals("success")) {
                            new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_detail), mContext.getString(R.string.description_dialog_purchase_detail)).build();
                        } else {
                            // Failure code 2 together with the charge_pending preference selects
                            // the path that keeps the purchase for a later charge.
                            if ((nPayCheckoutResponse.getData().getFailureCode().equals("2")) && Prefs.getBoolean("charge_pending", false)) {
                                // Saves at most one pending entry per item id, and only while the
                                // purchase table has room. Otherwise the generic failure text is
                                // shown.
                                if ((Queries.getItemPurchases(mContext, id_item) == null) && !Queries.isPurchaseTableFull(mContext)) {
                                    // Mirrors the checkout request field by field, using the
                                    // credential values read before the request and storing
                                    // item_type as text.
                                    NPayItemCheckout nPayItemCheckout = new NPayItemCheckout();
                                    nPayItemCheckout.setId_item(id_item);
                                    nPayItemCheckout.setDescription(description);
                                    nPayItemCheckout.setItem_name(item_name);
                                    nPayItemCheckout.setId_rate(id_rate);
                                    nPayItemCheckout.setLanguage_code(Locale.getDefault().getLanguage());
                                    nPayItemCheckout.setSku(sku);
                                    nPayItemCheckout.setItem_type(String.valueOf(type));
                                    nPayItemCheckout.setSdk_key(Prefs.getString("sdk_key", null));
                                    nPayItemCheckout.setId_customer(id_customer);
                                    nPayItemCheckout.setMsisdn(msisdn);
                                    nPayItemCheckout.setMobile_account_token(mobile_account);
                                    nPayItemCheckout.setUuid(uuid);
                                    nPayItemCheckout.setProfile("");
                                    nPayItemCheckout.setSubtotal(subtotal);
                                    Queries.addItemPurchase(mContext, nPayItemCheckout);

                                    // The no-money failure text appears only on the path where the
                                    // pending entry was saved.
                                    new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_no_money)).build();
                                } else {
                                    new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail)).build();
                                }

                            } else {
                                new DialogGenericInfo.Builder(mContext, mContext.getString(R.string.title_dialog_purchase_fail), mContext.getString(R.string.description_dialog_purchase_detail_fail)).build();
                            }
                        }

                        // The callback receives every parsed response, success or failure, before
                        // the spinner stops and the dialog closes.
                        onQuickCheckoutResponse.onResponse(nPayCheckoutResponse, responseString);
                        loadingView.setLoading(false);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }


    }
}
