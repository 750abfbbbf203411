package com.elvetix.npay.models.datasets;

import com.elvetix.npay.models.catalogservice.Detail;

import java.util.List;

/** A subscription's detail: its names, one entry a language, in the order es, en, pt. */
public class DetailRecurringBillingResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Info> info;

        public List<Info> getInfo() {
            return info;
        }
    }

    public static class Info {
        private Detail es;
        private Detail en;
        private Detail pt;

        public Detail getEs() {
            return es;
        }

        public Detail getEn() {
            return en;
        }

        public Detail getPt() {
            return pt;
        }
    }
}
