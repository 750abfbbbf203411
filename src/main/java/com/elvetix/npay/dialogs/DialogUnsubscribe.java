/*
 * Shows a non-cancelable dialog that fetches the details of a recurring billing service by id,
 * then reports that service by name as removed. The constructor only stores its arguments, and
 * build creates and shows the dialog and starts the request. The request's callbacks either fill
 * in the message or close the dialog. The accept button is the only user control and just
 * dismisses the dialog.
 */
package com.elvetix.npay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvetix.npay.NPay;
import com.elvetix.npay.R;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.utils.EasyFonts;
import com.elvetix.npay.utils.LogUtility;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.buraktamturk.loadingview.LoadingView;

public final class DialogUnsubscribe {
    public static final class Builder {
        private Context mContext;
        private Button btnAccept;
        private String idService;
        private Dialog dialog;
        private LoadingView loadingView;
        private TextView text_title_subscription, text_title;

        /**
         * Stores the context and service id only, and nothing is shown until build is called.
         */
        public Builder(Context context, String idService) {
            this.mContext = context;
            this.idService = idService;
        }

        public void build() {
            initUI();
        }

        private void initUI() {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unsubscribe);
            // Not cancelable, so the dialog closes only through the accept button or the error
            // callback.
            dialog.setCancelable(false);
            loadingView = dialog.findViewById(R.id.subscribedLoading);
            btnAccept = dialog.findViewById(R.id.btnAccept);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            text_title = dialog.findViewById(R.id.lbl_title_unsubscribe);
            text_title.setText(mContext.getString(R.string.dialog_title_unsubscribe));
            text_title.setTypeface(EasyFonts.robotoBlack(mContext));

            text_title_subscription = dialog.findViewById(R.id.dynamic_title_subscription);
            // The subscription line keeps the layout's own text until a result replaces it.
            text_title_subscription.setTypeface(EasyFonts.robotoThin(mContext));

            // Full width and content height, applied to the window after the dialog is shown.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            loadingView.setLoading(true);
            loadingView.setText(mContext.getString(R.string.dialog_loading));
            // A fresh NPayBuilder is created just for this request, and its two callbacks carry
            // the rest of the dialog's logic.
            new NPay.NPayBuilder().getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                @Override
                public void getDetail(DetailRecurringBillingResponse result, String response) {
                    loadingView.setLoading(false);
                    String locale = Locale.getDefault().getLanguage();
                    String service_name = null;
                    // On a null result the spinner stops but the message keeps its layout text and
                    // the dialog stays open.
                    if (result != null) {
                        // The name is read from a fixed position per language (es 0, en 1, pt 2),
                        // each with its own language accessor, so the info list must keep that
                        // order. Any other language gets the Spanish name, as the texts around it.
                        switch (locale) {
                            default:
                            case "es": {
                                service_name = result.getData().getInfo().get(0).getEs().getName();
                                break;
                            }
                            case "en": {
                                service_name = result.getData().getInfo().get(1).getEn().getName();
                                break;
                            }
                            case "pt": {
                                service_name = result.getData().getInfo().get(2).getPt().getName();
                                break;
                            }
                        }
                        // The message joins three pieces with spaces: the_service text, the
                        // localized service name, then has_been_removed text.
                        text_title_subscription.setText(mContext.getString(R.string.the_service) + " " + service_name + " " + mContext.getString(R.string.has_been_removed));
                    }
                }

                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Errors are only logged with status and body, then the dialog closes without
                    // telling the user.
                    LogUtility.printGenericError("Code: " + statusCode + " - " + responseString);
                    loadingView.setLoading(false);
                    dialog.dismiss();
                }
            });

        }

    }
}
