/*
 * Holds a product identifier, set through the constructor or the setter without any checks.
 */
package com.bridatro.fitepl1213.model;

public class StoreItem {
	private String productId;
	
	public StoreItem(String aProductId){
		setProductId(aProductId);
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
