// Stand-in for BillingService from Google's in-app billing v2 sample ("Dungeons"; not served by
// Maven Central). PurchaseObserver only names its two request types in its callbacks; there is no
// billing service here, so no request is ever made.
package com.talsato.dungeons;

public class BillingService {

	public class RequestPurchase {
	}

	public class RestoreTransactions {
	}
}
