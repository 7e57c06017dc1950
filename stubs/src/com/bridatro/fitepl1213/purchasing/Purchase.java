// Stand-in for Purchase from Google's in-app billing v3 sample (not served by Maven Central): one
// purchase as the store reports it. Only the members StoreCreditsActivity calls.
package com.bridatro.fitepl1213.purchasing;

public class Purchase {

	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String orderId, String sku, String developerPayload, String originalJson, String signature) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
