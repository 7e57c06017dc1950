package com.bridatro.fitepl1213.model;

/**
 * An open transfer slot.
 */
public class EmptyTransferModel implements BaseTransferModel {

	@Override
	public boolean emptyTransfer() {
		return true;
	}

	@Override
	public boolean isEmptyList() {
		return false;
	}
}
