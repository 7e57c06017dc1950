/*
 * Opens the store screen and queries the Play Store in-app billing service for the four
 * credit-pack products. onCreate binds the service. When the connection arrives, getProductDetails
 * sends the product ids and logs each returned id, title and price. mService is set and cleared by
 * the connection callbacks. getProductDetails returns early while mService is null, so the call
 * right after bindService normally does nothing, and the real query runs from onServiceConnected.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.adapters.StoreListAdapter;
import com.bridatro.fitepl1213.model.StoreItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends Activity {
	private String TAG = StoreActivity.class.getCanonicalName();

	ArrayList<StoreItem> listObjects = new ArrayList<StoreItem>(); 
	
	StoreListAdapter listAdapter;
	
	private static final int RESULT_PAYMENT = 1;
	private boolean returnResult;
	private IInAppBillingService mService;
	/**
	 * onServiceConnected wraps the binder in the billing interface and starts the query;
	 * onServiceDisconnected clears it so later queries stop early.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			getProductDetails();
		}
	};
	
	/**
	 * These ids go into ITEM_ID_LIST; the billing service returns details only for products it
	 * recognises.
	 */
	public static final String PURCHASE_100_CREDITS = "fit_credit_100";
	public static final String PURCHASE_500_CREDITS = "fit_credit_500";
	public static final String PURCHASE_1500_CREDITS = "fit_credit_1500";
	public static final String PURCHASE_3800_CREDITS = "fitcredit_3800";
	public static final String PURCHASE_TITLE_100C = "100 FiT Credits";
	public static final String PURCHASE_TITLE_500C = "500 FiT Credits";
	public static final String PURCHASE_TITLE_1500C = "1500 FiT Credits";
	public static final String PURCHASE_TITLE_3800C = "3800 FiT Credits";
	private Dialog mMsgDialog;
	private ListView mList;
	private StoreItem mStoreItem;
	
	private enum StoreCredit {
		k100,
		k500,
		k1500,
		k3800
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_store);
		
		// SET IN-APP BILLING SERVICE
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// An explicit package is needed because implicit service intents are rejected when binding
		// from Android 5 onward.
		serviceIntent.setPackage("com.android.vending");
        // true means only that the binding has started; the connection callback arrives later,
        // asynchronously.
        boolean blnBind = bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        if (blnBind) {
        	getProductDetails();
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while a connection is held, since mService is cleared on disconnect.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}
	
	private void getProductDetails() {
		// The billing service is only usable once the connection is established
		if (mService == null) {
			return;
		}
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(PURCHASE_100_CREDITS);
		skuList.add(PURCHASE_500_CREDITS);
		skuList.add(PURCHASE_1500_CREDITS);
		skuList.add(PURCHASE_3800_CREDITS);

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = null;
		try {
			// Billing API version 3; "inapp" asks for one-time products rather than subscriptions.
			skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			Log.v(TAG, "Got product details!");
		} catch (RemoteException e1) {
			Log.v(TAG, "Couldn't get product details!");
			e1.printStackTrace();
			return;
		}

		int response = skuDetails.getInt("RESPONSE_CODE");
		// 0 is the billing OK code; any other code is ignored without a message.
		if (response == 0) {
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			if (responseList.size() == 0) return;
			for (String responseStr : responseList) {
				try {
					// Each list entry is a JSON string; an entry that fails to parse is logged and
					// skipped, and the remaining entries are still read.
					JSONObject obj = new JSONObject(responseStr);
					String sku = obj.getString("productId");
					String title = obj.getString("title");
					String price = obj.getString("price");
					Log.v(TAG, "GOT PRODUCT!");
					Log.v(TAG, "Product id: " + sku);
					Log.v(TAG, "Title: " + title);
					Log.v(TAG, "Price: " + price);
				} catch (JSONException e) {
					Log.v(TAG, "Couldn't parse product");
					e.printStackTrace();
				}
			}
		}
	}
}
