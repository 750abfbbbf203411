/*
 * Hosts the Unity player and bridges Unity to the NPay billing library. onCreate reads sdk_key,
 * keyword and media from this activity's manifest metadata and builds NPay with them. Unity then
 * calls getCatalogButtonClick and requestPurchaseButtonClick, and each starts a worker thread with
 * its own Looper for the NPay callbacks. Results reach Unity as UnitySendMessage calls to the
 * CurrencyPackNet object. The catalog SKUs and the latest checkout fields are kept in skuArray and
 * checkoutArray, and Unity reads them through getItemSku and getCheckoutData.
 */
package com.valtano.naranyamarketiap;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.elvetix.npay.NPay;
import com.elvetix.npay.interfaces.OnCheckout;
import com.elvetix.npay.interfaces.OnSingleBillingServices;
import com.elvetix.npay.models.catalogservice.Consumable;
import com.elvetix.npay.models.catalogservice.Detail;
import com.elvetix.npay.models.catalogservice.NonConsumable;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.utils.LanguageUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ValtaNo extends UnityPlayerActivity
{
	// ----------------------
	// 宣告參數開始
	// ----------------------

	private Context mContext;
	/**
	 * These three stay null if the activity lookup fails, and NPay is then built with null values.
	 */
	private String ClientSecret;
	private String Keyword;
	private String Media;
	/**
	 * Written on the calling thread and read on the purchase thread, and each purchase request
	 * overwrites it.
	 */
	public String nowSku; // 現在購買的商品 sku

	/**
	 * Null until the first catalog response arrives, then replaced as a whole on each response.
	 */
	public String[] skuArray; // 儲存商店拉回來的商品 sku

	public String[] checkoutArray; // 儲存購買後的結果

	private int loadingDialogId = com.elvetix.npay.R.id.loadingDialog;
	// ----------------------
	// 宣告參數結束
	// ----------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ----------------------
		// 取得設定檔的參數並且進行第一次登入
		// ----------------------
		try {
			// GET_META_DATA is needed for metaData to be filled in at all.
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			ClientSecret = aBundle.getString("sdk_key");
			Keyword = aBundle.getString("keyword");
			Media = aBundle.getString("media");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		new NPay()
				.setContext(this)
				.setClientSecret(ClientSecret)
				.setKeyword(Keyword)
				.setMedia(Media)
				.build();


	}

	// -----------------------
	// getCatalogButtonClick (呼叫商店目錄)
	// -----------------------
	public void getCatalogButtonClick () {
		new Thread(){
			@Override
			public void run(){
				// Looper.prepare gives this worker thread a message queue, and Looper.loop at the
				// end keeps the thread running so the NPay callbacks can be delivered on it.
				// Nothing here quits the loop, so the thread stays alive after the callbacks.
				Looper.prepare();

				Log.i("拉丁商店","uniyt呼叫商引目錄");

				new NPay.NPayBuilder()
						.getSingleBillingServices(new OnSingleBillingServices()
						{
							// ----------------------
							// getSingleBillingServicesResponse (呼叫商引目錄，成功會回傳)
							// ----------------------
							@Override
							public void getSingleBillingServicesResponse
									(String response, List<Consumable> consumables, List<NonConsumable> nonConsumables)
							{
								// The array length matches the consumable count, and
								// non-consumables are not reported to Unity.
								skuArray = new String[consumables.size()]; // 宣告儲存商品sku的陣列

								for (int i=0 ; i<consumables.size() ; i++)
								{
									skuArray[i] = consumables.get(i).getSku(); // 將商品一一儲存到陣列中

									// Unity gets id, SKU, name and base price as separate
									// messages, then SetItemData with an empty argument, one such
									// group per item in list order.
									UnityPlayer.UnitySendMessage("CurrencyPackNet","ReceiveItemId",consumables.get(i).getIdItem());
									UnityPlayer.UnitySendMessage("CurrencyPackNet","ReceiveItemSku",consumables.get(i).getSku());
									// The name comes from the detail entry that LanguageUtils
									// picks as the default among the item's details.
									Detail details = LanguageUtils.getDefaultSingleBillingInformation(consumables.get(i).getDetails());
									UnityPlayer.UnitySendMessage("CurrencyPackNet","ReceiveItemName",details.getName());
									UnityPlayer.UnitySendMessage("CurrencyPackNet","ReceiveItemLocalPrice",consumables.get(i).getBilling().getBasePrice());
									UnityPlayer.UnitySendMessage("CurrencyPackNet","SetItemData","");

									Log.i("valtanoAPI", "************ ItmeArray[" + Integer.toString(i) + "] *****************");
									Log.i("valtanoAPI", "************ ItemId = " + consumables.get(i).getIdItem());
									Log.i("valtanoAPI", "************ ItemSku = " + consumables.get(i).getSku());
									Log.i("valtanoAPI", "************ ItemName = " + details.getName());
									Log.i("valtanoAPI", "************ ItemLocalPrice = " + consumables.get(i).getBilling().getBasePrice());
								}

								// Sent once after all items: with three consumables, Unity gets 15
								// per-item messages and then this one.
								UnityPlayer.UnitySendMessage("CurrencyPackNet","CallBackGetStoreITems","");

							}
							// ----------------------
							// onError (呼叫商引目錄，失敗會回傳)
							// ----------------------
							@Override
							public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								// Failures only go to the log, so Unity gets no message when the
								// catalog request fails.
								Log.e("statusCode", Integer.toString(statusCode));
								for (int i = 0; i < headers.length; i++) {
									Log.e("Header" + Integer.toString(i), headers[i].getName() + " : " + headers[i].getValue());
								}
								Log.e("responseString", responseString);
								Log.e("ThrowableMessage", throwable.getMessage());
							}
						});
				Looper.loop();
			}
		}.start();



	}

	// ----------------------
	// requestPurchaseButtonClick (呼叫商店購買 )
	// ----------------------
	public void requestPurchaseButtonClick (String itemSku) {
		Log.i("測試:",Integer.toString(loadingDialogId));
		// The activity is stored in a field so the anonymous thread can pass it to purchase as the
		// context.
		mContext = this;
		// Set before the thread starts, so the thread sees this call's SKU unless a later call
		// overwrites it first.
		nowSku = itemSku;
		new Thread(){
			@Override
			public void run(){
				Looper.prepare();

				Log.i("拉丁商店", "unity呼叫購買商品Sku:" + nowSku);
				new NPay.NPayBuilder()
						.purchase(mContext, nowSku, 0, new OnCheckout() {

							// ----------------------
							// onCheckoutResponse (呼叫商店購買 ，成功會回傳 )
							// ----------------------
							@Override
							public void onCheckoutResponse(NPayCheckoutResponse nPayCheckoutResponse, String response) {

								Log.d("TRANSACTION", "----------------------------------------------");
								Log.e("ID_CHECKOUT", nPayCheckoutResponse.getData().getIdCheckout());
								Log.e("ID_TRANSACTION", nPayCheckoutResponse.getData().getIdTx());
								Log.e("SKU", nPayCheckoutResponse.getData().getSku());
								Log.e("ID_CUSTOMER", nPayCheckoutResponse.getData().getIdCustomer());
								Log.e("STATUS", nPayCheckoutResponse.getData().getStatus());

								// A fresh five-slot array is made for each successful checkout, so
								// only the latest purchase can be read.
								checkoutArray = new String[5]; // 儲存checkout結果
								checkoutArray[0] = nPayCheckoutResponse.getData().getIdCheckout(); // 0 -> 訂單代號
								checkoutArray[1] = nPayCheckoutResponse.getData().getIdTx(); // 1 -> 交易代號
								checkoutArray[2] = nPayCheckoutResponse.getData().getSku(); // 2 -> 商品 sku
								checkoutArray[3] = nPayCheckoutResponse.getData().getIdCustomer(); // 3 -> 玩家代號
								checkoutArray[4] = nPayCheckoutResponse.getData().getStatus(); // 4 -> 交易狀態

								// GetCheckoutData is sent before onMarketPurchase_ValtaNo,
								// so checkoutArray is already filled when Unity handles either
								// message.
								UnityPlayer.UnitySendMessage("CurrencyPackNet","GetCheckoutData","");
								UnityPlayer.UnitySendMessage("CurrencyPackNet","onMarketPurchase_ValtaNo","");
							}
							// ----------------------
							// Action when you tap on Cancel button
							// ----------------------
							@Override
							public void onDialogCancel() {

							}
							// ----------------------
							// Action when you tap on Accept button
							// ----------------------
							@Override
							public void onDialogAccept() {

							}
							// ----------------------
							// onError (呼叫商店購買 ，失敗會回傳 )
							// ----------------------
							@Override
							public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								// As with the catalog, a failed purchase is only logged.
								Log.e("statusCode", Integer.toString(statusCode));
								for (int i = 0; i < headers.length; i++) {
									Log.e("Header" + Integer.toString(i), headers[i].getName()+" : "+headers[i].getValue());
								}
								Log.e("responseString", responseString);
								Log.e("ThrowableMessage", throwable.getMessage());
							}
						});
				Looper.loop();
			}
		}.start();


	}

	// ----------------------
	// 取得商店商品
	// ----------------------
	public String[] getItemSku () // 取得商品訊息陣列
	{
		// Returns the shared array itself, which is null before any catalog response.
		return skuArray;
	}

	// ----------------------
	// 取得購物結果
	// ----------------------
	public String[] getCheckoutData ()
	{
		// Both branches return checkoutArray: null before the first successful checkout, and the
		// latest result after it.
		if (checkoutArray == null) {
			return null;
		}
		else
		{
			return checkoutArray;
		}
	}


}
