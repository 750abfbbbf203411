package com.elvetix.npay.models.countries;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A country where the billing server charges, with the lengths its phone numbers may have. */
public class Country {
    @SerializedName("vc_country_code")
    private String vcCountryCode;
    @SerializedName("vc_country_name")
    private String vcCountryName;
    @SerializedName("i_min_length")
    private int iMinLength;
    @SerializedName("i_max_length")
    private int iMaxLength;
    private List<CarrierCountries> carriers;

    public String getVcCountryCode() {
        return vcCountryCode;
    }

    public int getIMinLength() {
        return iMinLength;
    }

    public int getIMaxLength() {
        return iMaxLength;
    }

    public List<CarrierCountries> getCarriers() {
        return carriers;
    }

    /** The spinner shows the country's name. */
    @Override
    public String toString() {
        return vcCountryName;
    }
}
