/*
 * Runs a two-step PIN identification of a phone number inside one non-cancelable dialog and saves
 * the resulting credential. The phone step fills country and carrier spinners from the countries
 * endpoint, checks the number's length against the chosen country and posts pin/send. A 200 reply
 * swaps the frame's content to the PIN step, which runs a two-minute countdown, fills the PIN from
 * a matching SMS broadcast and posts pin/validate. The shared paramsPinDialog collects sdk_key,
 * msisdn, carrier, pin_id and pin across both steps, while flag_dynamic decides what the accept
 * button does. Callers construct the object, which registers the receiver and shows the dialog,
 * and then call doIdentification.
 */
package com.elvetix.npay.identification;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.models.countries.CarrierCountries;
import com.elvetix.npay.models.countries.Country;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CountriesListResponse;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.models.datasets.PinIdentificationResponse;
import com.elvetix.npay.models.datasets.ValidatePinSubscriptionResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.utils.LanguageUtils;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.Prefs;
import com.elvetix.npay.utils.Queries;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.buraktamturk.loadingview.LoadingView;

public final class IdentificationProcess implements View.OnClickListener{

	private Dialog dialog;
	private Spinner spinnerCountries;
	private Spinner spinnerCarriers;
	private Button btnCancel, btnDynamic;
	private TextView textError, textStatus, titleHeader;
	private EditText editPin, editPhone;
	/**
	 * Created only when the PIN step is built; the receiver and the validate callbacks cancel it,
	 * so they depend on that step existing first.
	 */
	private CountDownTimer timer;
	private IntentFilter intentFilter;
	private BroadcastReceiver mIntentReceiver;

	private Context mContext;
	/**
	 * Backing lists of the two spinner adapters. They are changed in place and followed by
	 * notifyDataSetChanged so the adapters pick up each change.
	 */
	private List<Country> listCountries;
	private List<CarrierCountries> listCarriers;
	private ArrayAdapter<Country> adapterCountries;
	private ArrayAdapter<CarrierCountries> adapterCarriers;
	private FrameLayout rootFrame;
	private RelativeLayout dynamicView;
	private LayoutInflater inflater;
	private LoadingView loadingViewPad, loadingViewValidatePin;
	private ValidatePinSubscriptionResponse responseValidatePin;
	/**
	 * Request body for pin/validate, filled in stages: phone details once the length check passes,
	 * pin_id after a 200 from pin/send, and pin just before each validation.
	 */
	RequestParams paramsPinDialog;
	private OnIdentificationProcess onIdentificationProcess;
	/**
	 * Starts at the phone step and moves to the validate step only after pin/send answers 200.
	 */
	private DynamicButtonFLag flag_dynamic = DynamicButtonFLag.LAYOUT_PHONE_DIALOG;
	private enum DynamicButtonFLag{
		LAYOUT_PHONE_DIALOG, LAYOUT_VALIDATE_DAILOG
	}

	public IdentificationProcess(Context context, OnIdentificationProcess onIdentificationProcess) {
		mContext = context;
		this.onIdentificationProcess = onIdentificationProcess;

		intentFilter = new IntentFilter("SmsMessage.intent.MAIN");
		mIntentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Ignores broadcasts without a pin extra, or ones that arrive before the PIN step
				// has created editPin. timer is created in that same step, so the cancel below has
				// an object to act on.
				String messageText = intent.getStringExtra("pin");
				if(messageText == null || editPin == null){
					return;
				}
				// Keeps digits only, so a text of "PIN: 12-34" fills in 1234.
				String numberOnly = messageText.replaceAll("[^0-9]", "");
				editPin.setText(numberOnly.trim());
				textStatus.setText(mContext.getString(R.string.pin_detected));
				timer.cancel();
			}
		};
		// Only senders holding the named permission can deliver this intent, and with a null
		// scheduler onReceive runs on the main thread.
		mContext.registerReceiver(mIntentReceiver, intentFilter, "com.elvetix.npay.permission.PIN_SMS", null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_subscriptions);
		dialog.setCancelable(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Shows the dialog first, then applies full-width, content-height attributes copied from
		// its window.
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnDynamic = dialog.findViewById(R.id.btnDynamic);
		btnDynamic.setOnClickListener(this);
		// Empty until the phone step passes its checks.
		paramsPinDialog = new RequestParams();
	}
	/**
	 * Builds the phone step and returns this, so the call can be chained onto the constructor.
	 */
	public IdentificationProcess doIdentification(){
		buildPadPhoneUI();
		return this;
	}

	private void buildPadPhoneUI(){
		// Adds the phone layout into the shared frame; the views below are looked up through the
		// dialog, so they exist only after this addView.
		rootFrame = dialog.findViewById(R.id.rootFrameSubscriptionDialog);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dynamicView = (RelativeLayout)inflater.inflate(R.layout.dialog_phone_input, null);
		rootFrame.addView(dynamicView);

		loadingViewPad = dialog.findViewById(R.id.inputPadLoadingView);
		titleHeader = dialog.findViewById(R.id.textHeaderDialog);
		titleHeader.setText(mContext.getString(R.string.dialog_input_pad_title));
		editPhone = dialog.findViewById(R.id.editPhone);
		textError = dialog.findViewById(R.id.textErrorDialog);
		spinnerCountries = dialog.findViewById(R.id.spinnerCountries);
		spinnerCarriers = dialog.findViewById(R.id.spinnerCarriers);

		listCountries = new ArrayList<Country>();
		listCarriers = new ArrayList<CarrierCountries>();

		adapterCountries = new ArrayAdapter<Country>(mContext, R.layout.spinner_item, listCountries);
		adapterCountries.setDropDownViewResource(R.layout.spinner_dropdown_item);
		adapterCarriers = new ArrayAdapter<CarrierCountries>(mContext, R.layout.spinner_item, listCarriers);
		adapterCarriers.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerCountries.setAdapter(adapterCountries);
		spinnerCarriers.setAdapter(adapterCarriers);

		// Replaces the carrier list with the chosen country's carriers; setSelection calls from
		// the countries response can reach this listener too.
		spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				listCarriers.clear();
				listCarriers.addAll(listCountries.get(position).getCarriers());
				adapterCarriers.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		btnCancel.setText(mContext.getString(R.string.btn_cancel_dialog));
		btnDynamic.setText(mContext.getString(R.string.btn_accept_dialog));

		// The country request is asynchronous, so the spinners start empty and fill in when it
		// answers.
		loadDataPhoneDialog();
		dialog.show();
	}

	private void buildValidatePinUI(){
		// Called from sendPin after the frame was cleared, so the PIN layout replaces the phone
		// layout in the same dialog. btnCancel and btnDynamic sit outside the frame and keep their
		// listeners.
		rootFrame = dialog.findViewById(R.id.rootFrameSubscriptionDialog);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dynamicView = (RelativeLayout)inflater.inflate(R.layout.dialog_pin, null);
		rootFrame.addView(dynamicView);

		loadingViewValidatePin = dialog.findViewById(R.id.validateLoadingView);
		titleHeader = dialog.findViewById(R.id.textHeaderDialog);
		titleHeader.setText(mContext.getString(R.string.dialog_input_validate_title));
		editPin = dialog.findViewById(R.id.editPin);
		textStatus = dialog.findViewById(R.id.textStatusPin);
		// Counts down two minutes in one-second ticks.
		timer= new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// With 75000 ms left, seconds is 75 % 60 = 15 and minutes is 75000 / 60000 = 1, so
				// the status shows the delay text followed by 1:15.
				int seconds = (int) (millisUntilFinished / 1000) % 60 ;
				int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
				textStatus.setText(mContext.getString(R.string.timer_delay)+" "+minutes+":"+seconds);
			}
			@Override
			public void onFinish() {
				// Reached only if nothing cancelled the timer first, such as a detected PIN or a
				// non-200 validation reply; the dialog stays open.
				textStatus.setText(mContext.getString(R.string.timeout_error));
				showErrorValidatePinAnim();
			}
		};
		timer.start();

		btnCancel.setText(mContext.getString(R.string.btn_cancel_dialog));
		btnDynamic.setText(mContext.getString(R.string.btn_accept_dialog));
		dialog.show();
	}

	private void loadDataPhoneDialog(){
		loadingViewPad.setText(mContext.getString(R.string.dialog_loading));
		loadingViewPad.setLoading(true);
		RequestParams params = new RequestParams();
		params.add("sdk_key", Prefs.getString("sdk_key", null));
		NPayRestClient.get(ApiType.V1, "countries", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Any parse or null error here is only printed and leaves the spinners empty;
				// pressButtonDynamic then finds no selection and does nothing.
				try {
					CountriesListResponse result = new Gson().fromJson(responseString, CountriesListResponse.class);
					loadingViewPad.setLoading(false);
					listCountries.addAll(result.getData().getCountries());
					adapterCountries.notifyDataSetChanged();

					// Selects the country whose code matches the device's. An MX entry is selected
					// along the way as a fallback, but only a device match stops the loop, so a
					// later match still wins: for codes [MX, CO] on a CO device, index 0 is
					// selected first and then index 1.
					for(int i = 0; i < result.getData().getCountries().size(); i++){
						if(result.getData().getCountries().get(i).getVcCountryCode().equalsIgnoreCase(LanguageUtils.getCountryCode(mContext))){
							spinnerCountries.setSelection(i);
							listCarriers.addAll(result.getData().getCountries().get(i).getCarriers());
							adapterCarriers.notifyDataSetChanged();
							break;
						}else if(result.getData().getCountries().get(i).getVcCountryCode().equalsIgnoreCase("MX")){
							spinnerCountries.setSelection(i);
							listCarriers.addAll(result.getData().getCountries().get(i).getCarriers());
							adapterCarriers.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// A failed country load ends the flow: the SMS receiver is unregistered and the
				// dialog is closed, with no call to the listener.
				mContext.unregisterReceiver(mIntentReceiver);
				// Timeouts are told apart only for the log text; both branches close the dialog in
				// the same way.
				if(throwable.getMessage().equalsIgnoreCase("SSL handshake timed out") || throwable.getMessage().equalsIgnoreCase("Read timed out")){
					LogUtility.printGenericError("TIMEOUT!!! Error al cargar la lista de paises y carriers.");
					loadingViewPad.setLoading(false);
					dialog.cancel();
					dialog.dismiss();
				}else{
					LogUtility.printGenericError("Error al cargar la lista de paises y carriers. - "+responseString);
					loadingViewPad.setLoading(false);
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * parameters holds the carrier identifier at index 0 and the msisdn at index 1; this request
	 * is built separately from paramsPinDialog.
	 */
	private void sendPin(final String[] parameters){
		// The button stays unclickable until a reply arrives, so a second tap cannot send another
		// PIN.
		btnDynamic.setClickable(false);
		loadingViewPad.setText(mContext.getString(R.string.dialog_sending_pin));
		loadingViewPad.setLoading(true);
		final String paramCarrier = parameters[0];
		final String paramMsisdn = parameters[1];

		RequestParams params = new RequestParams();
		params.add("sdk_key", Prefs.getString("sdk_key", null));
		params.add("identifier_carrier", paramCarrier);
		params.add("msisdn", paramMsisdn);
		NPayRestClient.post(ApiType.INAPP, "pin/send/", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					PinIdentificationResponse pinIdentificationResponse = new Gson().fromJson(responseString, PinIdentificationResponse.class);
					if(pinIdentificationResponse.getMeta().getCode() == 200){
						// pin_id is added to the shared params, which validatePin posts later
						// along with the phone details.
						paramsPinDialog.add("pin_id", String.valueOf(pinIdentificationResponse.getData().getPinId()));

						flag_dynamic = DynamicButtonFLag.LAYOUT_VALIDATE_DAILOG;
						// Clears the phone layout before the PIN step is built into the same
						// frame.
						rootFrame.removeAllViews();
						buildValidatePinUI();
						btnDynamic.setClickable(true);
					}else{
						// A non-200 meta keeps the phone step open and shows the server's
						// description.
						loadingViewPad.setLoading(false);
						textError.setText(pinIdentificationResponse.getMeta().getDescription());
						showErrorSendpinAnim();
						btnDynamic.setClickable(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingViewPad.setLoading(false);
					btnDynamic.setClickable(true);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// Drops any pin_id kept from an earlier send, so a retry starts without it.
				paramsPinDialog.remove("pin_id");
				if(throwable.getMessage().equalsIgnoreCase("SSL handshake timed out") || throwable.getMessage().equalsIgnoreCase("Read timed out")){
					LogUtility.printGenericError("TIMEOUT!!! Error al enviar el pin");
					loadingViewPad.setLoading(false);
					textError.setText(mContext.getString(R.string.timeout_error));
					showErrorSendpinAnim();
					btnDynamic.setClickable(true);
				}else{
					LogUtility.printGenericError("Error al enviar el pin");
					loadingViewPad.setLoading(false);
					btnDynamic.setClickable(true);
					// A 401 shows a fixed send-failure text; any other status shows the raw
					// response body.
					if(statusCode ==401){
						textError.setText(mContext.getString(R.string.dialog_text_fail_sendpin));
						showErrorSendpinAnim();
					}else{
						textError.setText(responseString);
						showErrorSendpinAnim();
					}
				}
			}
		});
	}
	/**
	 * Posts the shared params, which already hold sdk_key, msisdn, identifier_carrier and pin_id,
	 * with the typed pin added.
	 */
	private void validatePin(){
		btnDynamic.setClickable(false);
		loadingViewValidatePin.setText(mContext.getString(R.string.dialog_validing_pin));
		loadingViewValidatePin.setLoading(true);
		// Each attempt adds pin, and the error paths remove it, so the next attempt carries only
		// the new value.
		paramsPinDialog.add("pin", editPin.getText().toString());

		NPayRestClient.post(ApiType.INAPP, "pin/validate/", paramsPinDialog,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					// Re-enabled first so the user can try again whatever the reply holds.
					btnDynamic.setClickable(true);
					LogUtility.printRequestRest(responseString, paramsPinDialog);
					HeaderResponse header = new Gson().fromJson(responseString, HeaderResponse.class);
					// A 200 copies the response data into a credential, stores it, reports true,
					// unregisters the receiver and closes the dialog.
					if(header.getMeta().getCode() == 200){
						NPayCredential credential = new NPayCredential();
						credential.setMsisdn(header.getData().getMsisdn());
						credential.setMobile_account_token(header.getData().getMobileAccountToken());
						credential.setId_customer(header.getData().getIdCustomer());
						credential.setUuid(header.getData().getUuid());
						credential.setCountry_code(header.getData().getCountryCode());
						credential.setId_carrier(header.getData().getIdCarrier());
						credential.setRegister(String.valueOf(header.getData().getRegister()));
						Queries.addCredentials(mContext, credential);
						onIdentificationProcess.onFinishIdentification(true);
						mContext.unregisterReceiver(mIntentReceiver);

						loadingViewValidatePin.setLoading(false);
						dialog.cancel();
						dialog.dismiss();
					}else{
						// A non-200 stops the countdown and shows the description, leaving the PIN
						// step open for another try.
						timer.cancel();
						paramsPinDialog.remove("pin");
						loadingViewValidatePin.setLoading(false);
						textStatus.setText(header.getMeta().getDescription());
						showErrorValidatePinAnim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// A failed request reports false and the error to the listener but keeps the
				// dialog open. The body is read as a HeaderResponse for its description, and if
				// that parse fails the later steps are skipped, while the button stays enabled
				// from the first line.
				try {
					btnDynamic.setClickable(true);
					onIdentificationProcess.onFinishIdentification(false);
					onIdentificationProcess.onError(statusCode, headers, responseString, throwable);
					timer.cancel();
					HeaderResponse response = new Gson().fromJson(responseString, HeaderResponse.class);
					paramsPinDialog.remove("pin");
					loadingViewValidatePin.setLoading(false);
					textStatus.setText(response.getMeta().getDescription());
					showErrorValidatePinAnim();
					btnDynamic.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Acts on the step named by flag_dynamic.
	 */
	private void pressButtonDynamic(DynamicButtonFLag type) {
		switch (type) {
		case LAYOUT_PHONE_DIALOG:
			int index = spinnerCountries.getSelectedItemPosition();
			// No country or carrier is selected, for instance when the country response could not
			// be parsed, so nothing happens.
			if(index < 0 || spinnerCarriers.getSelectedItemPosition() < 0){
				break;
			}
			int min_length_phone = listCountries.get(index).getIMinLength();
			int max_length_phone = listCountries.get(index).getIMaxLength();

			int indexCarrier = spinnerCarriers.getSelectedItemPosition();
			String carrier = listCarriers.get(indexCarrier).getVcCarrierIdentifier();

			// The length must fall within the country's range and be non-zero. With a minimum and
			// maximum of 10, a 5-digit entry shows the format error.
			if(editPhone.getText().length() >= min_length_phone && editPhone.getText().length() <= max_length_phone && editPhone.getText().length() != 0){
				// put replaces earlier values, so pressing again after an error leaves a single
				// value per key in the shared params.
				paramsPinDialog.put("sdk_key", Prefs.getString("sdk_key", null));
				paramsPinDialog.put("msisdn", editPhone.getText().toString().trim());
				paramsPinDialog.put("identifier_carrier", carrier);

				String [] params = new String[2];
				params[0] = carrier;
				params[1] = editPhone.getText().toString().trim();
				sendPin(params);
			}else{
				textError.setText("Formato de numero invalido!");
				showErrorSendpinAnim();
			}
			break;
		case LAYOUT_VALIDATE_DAILOG:
			// An empty PIN only shows a prompt; otherwise the listener's onOK runs before the
			// validation request starts.
			if(TextUtils.isEmpty(editPin.getText().toString())){
				textStatus.setText("Porfavor introduzca su pin");
			}else{
				onIdentificationProcess.onOK();
				validatePin();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Cancel unregisters the receiver, tells the listener and closes the dialog at either
		// step; the other button defers to pressButtonDynamic.
		if(btnCancel.getId() == view.getId()){
			mContext.unregisterReceiver(mIntentReceiver);
			onIdentificationProcess.onCancel();
			dialog.cancel();
			dialog.dismiss();
		}else if(btnDynamic.getId() == view.getId()){
			pressButtonDynamic(flag_dynamic);
		}
	}
	/**
	 * Shakes the phone step's error text; the next method does the same for the PIN step's status
	 * text.
	 */
	private void showErrorSendpinAnim() {
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		textError.startAnimation(shake);
	}
	private void showErrorValidatePinAnim() {
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		textStatus.startAnimation(shake);
	}
}
