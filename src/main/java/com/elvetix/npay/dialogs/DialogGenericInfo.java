/*
 * Shows a dialog without a title bar, holding a given title and text and one button that dismisses
 * it. The Builder only holds those values until build() creates and shows the dialog.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvetix.npay.R;

/**
 * Tells the customer a result: a title, a text and an accept button that closes the dialog.
 */
public final class DialogGenericInfo {
    public static final class Builder {
        private Context mContext;
        private String title, description;

        public Builder(Context context, String title, String description) {
            this.mContext = context;
            this.title = title;
            this.description = description;
        }

        /**
         * Each call creates and shows a new Dialog from mContext, so mContext must be able to host
         * a window.
         */
        public void build() {
            final Dialog dialog = new Dialog(mContext);
            // Drops the window's title bar. This has to come before setContentView, because window
            // features cannot be requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_generic_info);
            ((TextView) dialog.findViewById(R.id.textGenericInfoTitle)).setText(title);
            ((TextView) dialog.findViewById(R.id.textGenericInfoDescription)).setText(description);
            dialog.findViewById(R.id.btnGenericInfoAccept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
