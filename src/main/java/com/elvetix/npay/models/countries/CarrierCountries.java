package com.elvetix.npay.models.countries;

import com.google.gson.annotations.SerializedName;

/** A carrier of a country. */
public class CarrierCountries {
    @SerializedName("vc_carrier_identifier")
    private String vcCarrierIdentifier;
    @SerializedName("vc_carrier_name")
    private String vcCarrierName;

    public String getVcCarrierIdentifier() {
        return vcCarrierIdentifier;
    }

    /** The spinner shows the carrier's name. */
    @Override
    public String toString() {
        return vcCarrierName;
    }
}
