/*
 * A plain bean for one row of tbl_item_purchase. Queries.addItemPurchase writes each getter's
 * value into the column of the same name. Queries.getItemPurchases fills a new instance through
 * the setters, following the order of PURCHASE_COLUMNS. Every field is a string except subtotal.
 */
package com.elvetix.npay.models.checkout;

/** A checkout that failed for lack of balance, kept to be charged later. */
public class NPayItemCheckout {
    /**
     * The key that Queries.getItemPurchases matches in its WHERE clause. Rows are not unique by
     * it, so several rows can share one id_item.
     */
    private String id_item;
    private String description;
    private String item_name;
    private String id_rate;
    private String language_code;
    private String sku;
    private String item_type;
    /**
     * Stored with each row, separately from the key that Prefs holds.
     */
    private String sdk_key;
    /**
     * The customer fields here (id_customer, msisdn, mobile_account_token, uuid) carry the same
     * values as those in NPayCredential.
     */
    private String id_customer;
    private String msisdn;
    private String mobile_account_token;
    private String uuid;
    private String profile;
    /**
     * An int, so it is 0 until set. Queries binds it as an Integer and reads it back with getInt.
     */
    private int subtotal;

    public String getId_item() {
        return id_item;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getId_rate() {
        return id_rate;
    }

    public void setId_rate(String id_rate) {
        this.id_rate = id_rate;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getSdk_key() {
        return sdk_key;
    }

    public void setSdk_key(String sdk_key) {
        this.sdk_key = sdk_key;
    }

    public String getId_customer() {
        return id_customer;
    }

    public void setId_customer(String id_customer) {
        this.id_customer = id_customer;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMobile_account_token() {
        return mobile_account_token;
    }

    public void setMobile_account_token(String mobile_account_token) {
        this.mobile_account_token = mobile_account_token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }
}
