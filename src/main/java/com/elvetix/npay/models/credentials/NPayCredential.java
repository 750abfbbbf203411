/*
 * Holds the customer's credential as plain strings. Queries.getCredentials builds it with the
 * seven-argument constructor, and Queries.addCredentials writes it back through the getters. Built
 * with the empty constructor, every field stays null until its setter runs.
 */
package com.elvetix.npay.models.credentials;

/** The customer's credential, as the billing server identified it. */
public class NPayCredential {
    private String msisdn;
    private String mobile_account_token;
    private String id_customer;
    private String uuid;
    /**
     * country_code and id_carrier are the two fields that NPay sends with the catalog request.
     */
    private String country_code;
    private String id_carrier;
    private String register;

    public NPayCredential() {
    }

    /**
     * The arguments follow CREDENTIAL_COLUMNS in Queries, which passes cursor columns 0 to 6 by
     * position. Reordering these parameters would put values into the wrong fields.
     */
    public NPayCredential(String msisdn, String mobile_account_token, String id_customer, String uuid, String country_code, String id_carrier, String register) {
        this.msisdn = msisdn;
        this.mobile_account_token = mobile_account_token;
        this.id_customer = id_customer;
        this.uuid = uuid;
        this.country_code = country_code;
        this.id_carrier = id_carrier;
        this.register = register;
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

    public String getId_customer() {
        return id_customer;
    }

    public void setId_customer(String id_customer) {
        this.id_customer = id_customer;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getId_carrier() {
        return id_carrier;
    }

    public void setId_carrier(String id_carrier) {
        this.id_carrier = id_carrier;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }
}
