// Stand-in for Consts from Google's in-app billing v2 sample ("Dungeons"; not served by Maven
// Central). Only the two enums that TransfersActivity and PurchaseObserver name. Senders pass a
// ResponseCode by its ordinal, so the order is the billing service's response-code order.
package com.talsato.dungeons;

public class Consts {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
