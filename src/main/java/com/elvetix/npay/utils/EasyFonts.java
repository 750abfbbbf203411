package com.elvetix.npay.utils;

import android.content.Context;
import android.graphics.Typeface;

/** Roboto's weights: Android's sans-serif families are Roboto, so no font file is needed. */
public class EasyFonts {

    public static Typeface robotoBlack(Context context) {
        return Typeface.create("sans-serif-black", Typeface.NORMAL);
    }

    public static Typeface robotoThin(Context context) {
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }
}
