// Stand-in for Inventory from Google's in-app billing v3 sample (not served by Maven Central): the
// products and owned purchases a query found. Only the members StoreCreditsActivity calls.
package com.bridatro.fitepl1213.purchasing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}
}
