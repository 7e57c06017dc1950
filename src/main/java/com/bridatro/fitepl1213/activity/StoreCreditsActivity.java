/*
 * Sells four credit bundles through in-app billing and reports each purchase to a server before
 * consuming it. onCreate builds the list and starts billing setup; when setup succeeds,
 * getProductDetails queries the store, fills skuObjects for the price helpers, and consumes any
 * owned purchase whose payload verifies. A click launches the purchase flow with an MD5 payload of
 * session ID and SKU. A verified purchase goes to handlePaymentSuccess, which posts it and
 * consumes it only in the HTTP success callback. currentPurchase holds a purchase the server has
 * not yet accepted, so the next click resends it.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapters.StoreListAdapter;
import com.bridatro.fitepl1213.managers.PurchaseManager;
import com.bridatro.fitepl1213.model.StoreItem;
import com.bridatro.fitepl1213.purchasing.IabHelper;
import com.bridatro.fitepl1213.purchasing.IabResult;
import com.bridatro.fitepl1213.purchasing.Inventory;
import com.bridatro.fitepl1213.purchasing.Purchase;
import com.bridatro.fitepl1213.purchasing.SkuDetails;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCreditsActivity extends Activity implements AdapterView.OnItemClickListener{

    /**
     * Set to null in onDestroy; the billing callbacks check for null so they stop once the
     * activity is gone.
     */
    private IabHelper mHelper;
    private ListView mList;
    private Context mContext;
    private StoreListAdapter listAdapter;
    private  String TAG = StoreCreditsActivity.class.getCanonicalName();
    
    /**
     * The same strings are used to build the list, to query the store and to look up credit
     * counts, so they must match the store SKUs exactly.
     */
    public final String PURCHASE_100_CREDITS = "fit_credit_100";
	public final String PURCHASE_500_CREDITS = "fit_credit_500";
	public final String PURCHASE_1500_CREDITS = "fit_credit_1500";
	public final String PURCHASE_3800_CREDITS = "fitcredit_3800";
	
	/**
	 * Set before the server call and cleared in its success callback. While it is non-null, any
	 * list click resends this purchase instead of starting a new one.
	 */
	private Purchase currentPurchase = null;
	
	private ArrayList<StoreItem> listObjects = new ArrayList<StoreItem>();
	
	/**
	 * Empty until the inventory query succeeds; onItemClick treats an empty list as billing being
	 * unavailable.
	 */
	private ArrayList<SkuDetails> skuObjects = new ArrayList<SkuDetails>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_store_credits);
        mContext = this;
        
        // This order fixes the row positions, which onItemClick maps back to product IDs through
        // listObjects.
        listObjects.add(new StoreItem(PURCHASE_100_CREDITS));
        listObjects.add(new StoreItem(PURCHASE_500_CREDITS));
        listObjects.add(new StoreItem(PURCHASE_1500_CREDITS));
        listObjects.add(new StoreItem(PURCHASE_3800_CREDITS));
        
        mList = (ListView) findViewById(R.id.store_list);
        listAdapter = new StoreListAdapter(this,listObjects,this);
        mList .setAdapter(listAdapter);
        mList.setOnItemClickListener(this);
        
        // The key is the seven string resources joined in this order.
        String base64EncodedPublicKey = getString(R.string.lKeyA) + getString(R.string.lKeyB) + getString(R.string.lKeyC) + getString(R.string.lKeyD) + getString(R.string.lKeyE) + getString(R.string.lKeyF) + getString(R.string.lKeyG);
        

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup finishes asynchronously, so the listener checks mHelper again in case onDestroy
        // has already nulled it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Utils.simpleAlert(mContext, mContext.getString(R.string.purchasesDisabled));
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }
                if(mHelper != null)
                	getProductDetails();
            }
        });
        
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the helper after dispose is what the null checks in the purchase and consume
        // callbacks rely on.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	mContext = this;
    }

    /**
     * Credit counts come from the PurchaseManager bundle getters rather than from the SKU names;
     * an unrecognised SKU gives 0.
     */
    public int numberOfCreditsForProduct(String product){
    	
    	int number = 0;
    	
    	if (product.equals(PURCHASE_100_CREDITS))
    		number = PurchaseManager.getInstance().getBundle1Cost();
    	else if (product.equals(PURCHASE_500_CREDITS))
    		number = PurchaseManager.getInstance().getBundle2Cost();
    	else if (product.equals(PURCHASE_1500_CREDITS))
    		number = PurchaseManager.getInstance().getBundle3Cost();
    	else if (product.equals(PURCHASE_3800_CREDITS))
    		number = PurchaseManager.getInstance().getBundle4Cost();

    	return number;
    	
    }
    
    /**
     * Returns "" until the SKU's details have loaded. For example, a price of "$2.00" on a bundle
     * worth 500 credits gives 2.0 / 500 = 0.004, formatted with up to four decimals as "(0.004 "
     * plus the per-credit title plus ")".
     */
    public String pricePerCreditForProduct(String product){
    	
    	String formattedPrice="";
    	for(SkuDetails prod:skuObjects){
    		if(prod.getSku().equals(product)){
    			// strip the leading currency symbol
    			String price = prod.getPrice().substring(1);
                double priceDouble = Double.parseDouble(price);
                double numCredits = numberOfCreditsForProduct(product);
                double priceForCredit = priceDouble/numCredits;
                DecimalFormat df = new DecimalFormat("#.####");
                formattedPrice = df.format(priceForCredit);
                formattedPrice = "(" + formattedPrice + " " + getString(R.string.perCreditTitle) + ")";
                return formattedPrice;
    		}
    	}
    	
    	return formattedPrice;
 	}
    /**
     * Returns the store's formatted price unchanged, matching the SKU case-insensitively, or ""
     * before the inventory has arrived.
     */
    public String priceForProduct(String product){
    	
    	String formattedPrice="";
    	for(SkuDetails prod:skuObjects){
    		if(prod.getSku().equalsIgnoreCase(product)){
    			formattedPrice=prod.getPrice();
    			break;
    		}
    	}
    	return formattedPrice;
    }

 	/**
 	 * The loading view shown here is dismissed in mQueryFinishedListener whichever way the query
 	 * ends.
 	 */
 	private void getProductDetails()
 	{
 		LoadingView.showLoading(mContext, false);
         List<String> additionalSkuList  = new ArrayList<String>();
         additionalSkuList.add(PURCHASE_100_CREDITS);
         additionalSkuList.add(PURCHASE_500_CREDITS);
         additionalSkuList.add(PURCHASE_1500_CREDITS);
         additionalSkuList.add(PURCHASE_3800_CREDITS);
         
         // The true flag together with the list asks for details of all four SKUs, not only the
         // purchases already owned.
         mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
 	}
 	
 	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
 	{
 		public void onQueryInventoryFinished(IabResult result,
 				Inventory inventory) {
 			LoadingView.dismissLoading();

 			// Is it a failure?
 			if (result.isFailure()) {
 				// On failure skuObjects stays empty, so any later click shows the
 				// purchases-disabled alert.
 				Log.v(TAG, "Failed to get inventory" + result.getMessage());

 			}
 			else
 			{
 				
 				//populate skuObjects Arraylist
 				SkuDetails one = inventory.getSkuDetails(PURCHASE_100_CREDITS);
 				SkuDetails two = inventory.getSkuDetails(PURCHASE_500_CREDITS);
 				SkuDetails three = inventory.getSkuDetails(PURCHASE_1500_CREDITS);
 				SkuDetails four = inventory.getSkuDetails(PURCHASE_3800_CREDITS);
 				
 				// Appended in the same order as the list rows; the query runs once per onCreate,
 				// so entries are not duplicated.
 				skuObjects.add(one);
 				skuObjects.add(two);
 				skuObjects.add(three);
 				skuObjects.add(four);
 				
 				// The adapter can now show the prices that priceForProduct and
 				// pricePerCreditForProduct return.
 				listAdapter.notifyDataSetChanged();
 				
 				//attempt to consume any failed purchases
 				Purchase perchase = inventory.getPurchase(PURCHASE_100_CREDITS);
 				// A purchase is consumed here only if its payload hashes to the current session
 				// and its SKU.
 				if(perchase != null && verifyDeveloperPayload(perchase)){
 					consumePurchase(perchase);
 				}
 				perchase = inventory.getPurchase(PURCHASE_500_CREDITS);
 				if(perchase != null && verifyDeveloperPayload(perchase)){
 					consumePurchase(perchase);
 				}
 				perchase = inventory.getPurchase(PURCHASE_1500_CREDITS);
 				if(perchase != null && verifyDeveloperPayload(perchase)){
 					consumePurchase(perchase);
 				}
 				perchase = inventory.getPurchase(PURCHASE_3800_CREDITS);
 				if(perchase != null && verifyDeveloperPayload(perchase)){
 					consumePurchase(perchase);
 				}
 				
 				
 			}
 		}
 	};
 	
 	public void onItemClick(AdapterView<?> parent, View view, int pos,
 			long id) {
		//Disable view while the purchase is handled
		mList .setEnabled(false);
		
		// A pending purchase is resent whichever row was clicked.
		if(currentPurchase != null){
			handlePaymentSuccess(currentPurchase);
		}else{
	 		if(skuObjects.size() == 0){
	 			//If in-app billing is not set up
	 			Utils.simpleAlert(mContext, mContext.getString(R.string.purchasesDisabled));
				//Re-enable view
				mList .setEnabled(true);
	 			return;
	 		}
	 		
	 		// pos indexes listObjects, whose order is set in onCreate.
	 		String clickedProductId = listObjects.get(pos).getProductId();
	 		SkuDetails product = null;
	 		for(SkuDetails prod: skuObjects){
	 			if(prod.getSku().equals(clickedProductId)){
	 				product = prod;
	 				break;
	 			}
	 		}
	 		
	 		if(product != null){
	 			LoadingView.showLoading(mContext, false);
	 			
	 			// verifyDeveloperPayload rebuilds this same hash, so the session ID must not
	 			// change between launch and result.
	 			String payload = Utils.md5(SessionManager.getInstance().getDefaultSessionID() + "|" + product.getSku());
	 			final String sku = product.getSku();
	 			
	 			// The result arrives through onActivityResult, which hands it to
	 			// mHelper.handleActivityResult.
	 			mHelper.launchPurchaseFlow(this, sku, 10001,   
	 					new IabHelper.OnIabPurchaseFinishedListener() {
	 				public void onIabPurchaseFinished(IabResult result, Purchase purchase){
	 					LoadingView.dismissLoading();
	 					if (mHelper == null) return;
	 					if (result.isFailure()) 
	 					{
	 						// The code treats this response as a user cancel: it only logs and
	 						// re-enables the list, without an alert.
	 						if(result.getResponse() == -1005){
		 						Log.v(TAG, "User cancelled");
		 						//Re-enable view
		 						mList .setEnabled(true);
		 					}
	 						else{	
	 							Utils.simpleAlert(mContext, result.getMessage());
	 							//Re-enable view
	 							mList .setEnabled(true);
	 						}
	 						
	 						Log.d(TAG, "Error purchasing: " + result);
	 						return;
	 					}      
	 					else if (!verifyDeveloperPayload(purchase)) {
	 						Utils.simpleAlert(mContext, mContext.getString(R.string.purchaseVerificationFailure));
	 						//Re-enable view
	 						mList .setEnabled(true);
	 						return;
	 					}
	 					
	 					
	 					// Credits are granted only when the returned purchase is for the SKU
	 					// launched from this click.
	 					if(purchase.getSku().equals(sku))
	 					{//check that the product ids match 
	 						
	 						handlePaymentSuccess(purchase);

	 					}
	 					else
	 					{
	 						//Something went wrong we need to alert the user
	 						Utils.simpleAlert(mContext,"Something went wrong with this purchase, please contact support at feedback@helpdesk.example");
	 					}
	 					//Re-enable view
	 					mList .setEnabled(true);
	 				}
	 			}, payload);
	 			
	 		}
		}
		
 	}

 	/**
 	 * Example: session "abc" and SKU fit_credit_100 must carry a payload equal to
 	 * md5("abc|fit_credit_100"); any other value returns false.
 	 */
 	boolean verifyDeveloperPayload(Purchase p) {
 		String payload = p.getDeveloperPayload();
 		String sessionid = SessionManager.getInstance().getDefaultSessionID();
 		String sku = p.getSku();
 		String verified = Utils.md5(sessionid + "|" + sku);
 		if(payload.equals(verified))
 			return true;
 		else 
 			return false;
 	}
 	
 	private void handlePaymentSuccess(Purchase aPurchase)
 	{
 		// Storing it first means a network failure or a missing connection leaves it in place to
 		// be resent on the next click.
 		currentPurchase = aPurchase;
 		
 		if(Utils.dataConnection(mContext) == true){ //internet connection exists
 			LoadingView.showLoading(mContext, false);
 	 		
 	 		String url = "https://api.fantasy-store.example/public/v1.0/addCredits";

 	 		RequestParams params = new RequestParams();
 	 		
 	 		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
 	 		params.put("receipt", aPurchase.getOrderId());
 	 		// The credit count is the PurchaseManager bundle value for the SKU, sent as a decimal
 	 		// string.
 	 		params.put("credits", Integer.toString(numberOfCreditsForProduct(aPurchase.getSku())));
 	 		params.put("platform", "android");
 	 		
 	 		//params for verifying the transaction to avoid hacking.
 	 		params.put("json", aPurchase.getOriginalJson());
 	 		// The raw purchase JSON and its signature let the server check the receipt itself.
 	 		params.put("signature", aPurchase.getSignature());

 	 		
 	 		RequestManager.post(url, params, new AsyncHttpResponseHandler(){

 	 			@Override
 	 			public void onSuccess(int statusCode, Header[] headers,
 	 					byte[] responseBody) {
 	 				LoadingView.dismissLoading();
 	 				
 	 				//Only consume purchases from google once we verify on the server
 	 				consumePurchase(currentPurchase);
 	 				// Cleared so the next click starts a new purchase rather than resending this
 	 				// one.
 	 				currentPurchase = null;
 	 				
 	 				try
 					{
 	 					// A response without a "description" key throws here, and the catch
 	 					// re-enables the list without calling handleCreditsRequestSent.
 	 					String responseString  = new String(responseBody);
 	 					JSONObject response = new JSONObject(responseString);
 	 					
 	 					Log.v(TAG, "Server response: " +response.getString("description"));
 	 					handleCreditsRequestSent(response);
 					}
 					catch(JSONException e)
 					{
 						Log.v(TAG, "Response couldn't be parsed: "+e.getLocalizedMessage());
 						e.printStackTrace();
 						//Re-enable view
 						mList .setEnabled(true);
 					}
		 			
 	 			}
 	 			
 	 			@Override
 	 			public void onFailure(int statusCode, Header[] headers,
 	 					byte[] responseBody, Throwable error) {
 	 				LoadingView.dismissLoading();
 	 				
 	 				try {
 	 					// With a null argument, handleCreditsRequestSent shows the add-credits
 	 					// failure alert; currentPurchase is kept for a retry.
 	 					handleCreditsRequestSent(null);
 					} catch (JSONException e) {
 						e.printStackTrace();
 					}
 	 				
 	 			}
 	 		});
 		}
 		else //we don't want the user to lose their money when there is no connection so we'll give the option for them to try again right away
 		{
 			Utils.simpleAlert(mContext, mContext.getString(R.string.lostConnection));
 		}
 	 		
 	}
 	 /**
 	  * optInt defaults to 0, so a response with no responsecode is handled like code 0 and reloads
 	  * the data. The description is shown to the user whatever the code is.
 	  */
 	 private void handleCreditsRequestSent( JSONObject response) throws JSONException
      {
 		 //Re-enable view
		 mList .setEnabled(true);
 		 if(response != null){
 			 int responsecode = response.optInt("responsecode");
 			 Utils.simpleAlert(mContext, response.optString("description"));
 			 if(responsecode == 0){
 				 //reload all data
 				 String sessionID = SessionManager.getInstance().getDefaultSessionID();
 				 if(sessionID != null){
 					 // Refreshes manager details, user team and head-to-head data for the current
 					 // session.
 					 LoadManager.getInstance().dataForURLString(String.format("https://api.fantasy-store.example/public/v1.0/getManagerDetails?sessionid=%s&managerid=%s",sessionID,""),true,0);
 					 LoadManager.getInstance().dataForURLString(String.format("https://api.fantasy-store.example/public/v1.0/getUserTeam?sessionid=%s",sessionID),true, 0);
 					 LoadManager.getInstance().dataForURLString(String.format("https://api.fantasy-store.example/public/v1.0/getHeadtoheadCurrents?sessionid=%s",sessionID),true, 0);
 				 }
 				 else{
 					 Log.v(TAG, "Session Id was null, we can't reload any data!");
 				 }
 				 
 			 }
 		 }else{
 			 Utils.simpleAlert(mContext, mContext.getString(R.string.addCreditsFailure));
 		 }
      }
 	 
 	/**
 	 * Consuming removes ownership of the purchase in the store, so the same bundle can be bought
 	 * again.
 	 */
 	private void consumePurchase(Purchase aPurchase) {
 		// just like normal purchase. This time it should be called via consumeAsync instead of launchPurchaseFlow method
 		mHelper.consumeAsync(aPurchase,new IabHelper.OnConsumeFinishedListener(){
 			public void onConsumeFinished(Purchase purchase, IabResult result){
 				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
 				// if we were disposed of in the meantime, quit.
 		        if (mHelper == null) return;
 		        
 		        if(result.isSuccess()){
 		        	//consumed
 		        	Log.v(TAG, "Purchase successfully consumed: " + result);
 		        }else{
 		        	//an error happened
 		        	Log.v(TAG, "Error while consuming: " + result);
 		        }
 			}
         });
     }
 	
 	/**
 	 * If mHelper is null the result is neither handled nor passed to super.
 	 */
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
 	    // Let IabUtil handle iab activity results first.
 	    Log.d(TAG, "onActivityResult("+requestCode+","+resultCode +","+data);
 	    if(mHelper != null){
 	    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {                
 	    		// if not handled by iabHelper pass it to super if there are any custom operations implemented                
 	    		super.onActivityResult(requestCode, resultCode, data); 
 	    		} else { 
 	    			Log.d(TAG, "onActivityResult handled by IABUtil.");
	    		} 
	    	}
 	}


}
