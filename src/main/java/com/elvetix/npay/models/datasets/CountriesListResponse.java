/*
 * Gson model of an answer that lists countries under data.countries; each Country carries its
 * carriers and phone-number lengths.
 */
package com.elvetix.npay.models.datasets;

import com.elvetix.npay.models.countries.Country;

import java.util.List;

public class CountriesListResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Country> countries;

        public List<Country> getCountries() {
            return countries;
        }
    }
}
