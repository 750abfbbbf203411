/*
 * Identifies the subscriber from the billing service's customer-headers page and stores the result
 * as local credentials, showing a blocking loading dialog meanwhile. The Builder shows its dialog
 * as soon as it is constructed. readHeader then sends a GET with stored device identifiers and a
 * device token, and its handler pulls a JSON literal out of the returned page's script blocks. A
 * 200 meta code saves an NPayCredential through Queries, and the parsed result, whatever its code,
 * goes to onFinishReadHeaderResponse. Request failures and any runtime error during extraction go
 * to onError instead, and both paths dismiss the dialog.
 */
package com.elvetix.npay.header;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.Prefs;
import com.elvetix.npay.utils.Queries;
import com.elvetix.smo.SilentMo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.buraktamturk.loadingview.LoadingView;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class HeaderReader {

	/**
	 * Holds the context, the listener and the dialog views that initUI, readHeader and the
	 * response handler share.
	 */
	public static final class Builder{
		private Context mContext;
		private OnReadHeaderResponse onReadHeaderResponse;
		private Dialog dialog;
		private LoadingView loadingView;
		/**
		 * Building the object already shows the loading dialog, and only readHeader's handler
		 * dismisses it, so readHeader is expected to follow construction.
		 */
		public Builder(Context context, OnReadHeaderResponse onReadHeaderResponse) {
			mContext = context;
			this.onReadHeaderResponse = onReadHeaderResponse;
			initUI();
		}
		private void initUI() {
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);
			dialog.setCancelable(false);

			loadingView = dialog.findViewById(R.id.loadingDialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

			// Copies the window's current attributes and widens them to full width with content
			// height; they are applied only after the dialog has been shown once.
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			dialog.show();
			dialog.getWindow().setAttributes(lp);
			dialog.show();
		}
		public void readHeader(){
			loadingView.setLoading(true);
			loadingView.setText(mContext.getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			// Each stored identifier is read with null as the fallback value passed to Prefs.
			params.put("sdk_key", Prefs.getString("sdk_key", null));
			params.put("imsi", Prefs.getString("imsi", null));
			params.put("imei", Prefs.getString("imei", null));
			// msisdn and uuid go out as empty strings; both come back in the response data.
			params.put("msisdn", "");
			params.put("uuid", "");
			params.put("token", SilentMo.getInstance().getDeviceToken());
			NPayRestClient.get(ApiType.NO_TYPE, "https://api.billing.example/inapp/v1/customer/headers/", params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					HeaderResponse result = null;
					Document doc = Jsoup.parse(responseString);
				    Elements scriptTags = doc.getElementsByTag("script");
				    // Gathers the raw text of every data node of every script tag in page order,
				    // so index 1 below is the second such node across the whole page, not
				    // necessarily the second script tag.
				    ArrayList<String> array = new ArrayList<>();
				    for (Element tag : scriptTags) {
				        for (DataNode node : tag.dataNodes()) {
				            array.add(node.getWholeData());
				        }
				    }
				    try {
					    // The JSON payload is embedded as a quoted literal in the second script block
					    String strScript = array.get(1);
					    // Cuts from the brace after the opening quote up to the brace before the
					    // closing quote, which the substring excludes, so one brace is appended.
					    // For x='{"a":1}'; the start is 2+1=3 and the end is 9, giving {"a":1 and
					    // then {"a":1}. A missing marker makes substring throw, and that is caught
					    // below.
					    String json = strScript.substring(strScript.indexOf("'{")+1, strScript.indexOf("}'"))+"}";
					    result = new Gson().fromJson(json, HeaderResponse.class);
					    // Only a 200 meta code stores credentials; any other code still reaches
					    // the listener below with the parsed result, and a missing meta throws
					    // into the catch.
					    if(result.getMeta().getCode()==200){
					    	String msisdn = result.getData().getMsisdn();
							String mobile_account_token = result.getData().getMobileAccountToken();
							String id_customer = result.getData().getIdCustomer();
							String uuid = result.getData().getUuid();
							String country_code = result.getData().getCountryCode();
							String id_carrier = result.getData().getIdCarrier();
							String register = String.valueOf(result.getData().getRegister());

							NPayCredential credential = new NPayCredential(msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register);
							Queries.addCredentials(mContext, credential);
					    }
				    } catch (RuntimeException e) {
				    	// A page without the customer literal or its meta is a failed identification
				    	onFailure(statusCode, headers, responseString, e);
				    	// Stops the success path so the listener does not also get
				    	// onFinishReadHeaderResponse and the dialog is not dismissed a second
				    	// time.
				    	return;
				    }
					onReadHeaderResponse.onFinishReadHeaderResponse(result);
					loadingView.setLoading(false);
					dialog.dismiss();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					onReadHeaderResponse.onError(statusCode, headers, responseString, throwable);
					loadingView.setLoading(false);
					dialog.dismiss();
				}
			});
		}
	}
}
