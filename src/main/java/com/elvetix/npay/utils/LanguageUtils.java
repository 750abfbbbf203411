package com.elvetix.npay.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvetix.npay.models.catalogservice.Detail;

import java.util.List;
import java.util.Locale;

public class LanguageUtils {

    /**
     * The detail for the device's language from a list in the order es, en, pt; Spanish for any
     * other language.
     */
    public static Detail getDefaultSingleBillingInformation(List<Detail> details) {
        switch (Locale.getDefault().getLanguage()) {
            case "en":
                return details.get(1);
            case "pt":
                return details.get(2);
            default:
                return details.get(0);
        }
    }

    /**
     * The SIM's country code (ISO 3166, such as "mx"), empty when there is no SIM.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }
}
