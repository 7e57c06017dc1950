// Stand-in for the Play billing v3 AIDL interface IInAppBillingService (the AIDL is not served by
// Maven Central). Only the members StoreActivity calls. Whatever it is bound to, it answers
// BILLING_UNAVAILABLE (3): nothing can be bought through it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return new Stub() {
				@Override
				public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
					Bundle reply = new Bundle();
					reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
					return reply;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
