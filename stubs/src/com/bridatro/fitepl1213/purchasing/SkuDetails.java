// Stand-in for SkuDetails from Google's in-app billing v3 sample (not served by Maven Central): a
// product id and its formatted price. Only the members StoreCreditsActivity calls.
package com.bridatro.fitepl1213.purchasing;

public class SkuDetails {

	private final String sku;
	private final String price;

	public SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
