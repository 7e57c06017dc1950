package com.talsato.dungeons;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base class for observers of in-app billing purchases.
 * <p>
 * Subclasses implement the abstract callbacks to react to billing events.
 */
public abstract class PurchaseObserver {
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int). The
	 * reflective lookup matches only if these types and their order are exact.
	 */
	private static final Class<?>[] START_INTENT_SENDER_SIG = new Class[] { IntentSender.class, Intent.class, int.class,
			int.class, int.class, };
	private static final String TAG = "PurchaseObserver";
	private final Activity mActivity;
	private final Handler mHandler;

	/**
	 * Null when the activity class has no public startIntentSender with this signature.
	 * startBuyPageActivity then falls back to PendingIntent.send.
	 */
	private Method mStartIntentSender;
	/**
	 * One argument array is reused for every invoke. Its length (5) must match
	 * START_INTENT_SENDER_SIG.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];

	/**
	 * Constructs a PurchaseObserver which runs its callbacks on the given
	 * handler.
	 * 
	 * @param activity
	 *            the parent activity
	 * @param handler
	 *            the handler on which to run callbacks
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		// This must run after mActivity is assigned, because the lookup reads the activity's
		// class.
		initCompatibilityLayer();
	}

	/**
	 * Looks up startIntentSender once by reflection. Either lookup failure leaves the method null
	 * instead of throwing from the constructor.
	 */
	private void initCompatibilityLayer() {
		try {
			// getMethod finds only public methods, including inherited ones.
			mStartIntentSender = mActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			mStartIntentSender = null;
		} catch (NoSuchMethodException e) {
			mStartIntentSender = null;
		}
	}

	/**
	 * Called with whether in-app billing is supported.
	 * 
	 * @param supported
	 *            true if in-app billing is supported.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * Called when the state of a purchase has changed.
	 * 
	 * @param orderId
	 *            the order id
	 * @param purchaseState
	 *            the purchase state of the order
	 * @param productId
	 *            the product id of the order
	 * @param quantity
	 *            the purchased quantity
	 * @param purchaseTime
	 *            the time the product was purchased, in milliseconds since the
	 *            epoch (Jan 1, 1970)
	 * @param developerPayload
	 *            the developer provided "payload" associated with the order
	 */
	public abstract void onPurchaseStateChange(String orderId, Consts.PurchaseState purchaseState, String productId,
			int quantity, long purchaseTime, String developerPayload);

	/**
	 * Called when a purchase request has been answered.
	 * 
	 * @param request
	 *            the purchase request
	 * @param resultCode
	 *            the response code of the request
	 */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode resultCode);

	/*
	 * Starts the buy page through Activity.startIntentSender when available,
	 * otherwise sends the pending intent directly.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		if (mStartIntentSender != null) {
			try {
				// This implements the method call:
				// mActivity.startIntentSender(pendingIntent.getIntentSender(),
				// intent, 0, 0, 0);
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				// Any failure here is logged and swallowed, and the caller is not told the buy
				// page did not open. That includes an exception thrown inside startIntentSender
				// itself, which arrives wrapped by invoke.
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);

			} catch (Exception e) {
				Log.e(TAG, "error starting activity", e);
			}
		} else {
			try {
				// A cancelled pending intent is only logged.
				pendingIntent.send(mActivity, 0 /* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e(TAG, "error starting activity", e);
			}
		}
	}

	/**
	 * Called when a restore transactions request has been processed.
	 * 
	 * @param request
	 *            the restore transactions request
	 * @param resultCode
	 *            the response code of the request
	 */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode resultCode);

	/**
	 * Posts {@link #onPurchaseStateChange} to the handler.
	 * 
	 * @param orderId
	 *            the order id
	 * @param purchaseState
	 *            the purchase state of the order
	 * @param productId
	 *            the product id of the order
	 * @param quantity
	 *            the purchased quantity
	 * @param purchaseTime
	 *            the time in milliseconds since the epoch (Jan 1, 1970) that
	 *            the order was updated
	 * @param developerPayload
	 *            the developer provided "payload" for the order
	 */
	void postPurchaseStateChange(final String orderId, final Consts.PurchaseState purchaseState, final String productId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		// The callback runs later on the handler's thread, not the caller's, using the argument
		// values captured at post time.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(orderId, purchaseState, productId, quantity, purchaseTime, developerPayload);
			}
		});
	}

}
