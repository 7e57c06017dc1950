package com.bridatro.fitepl1213.model;

/**
 * A row of the scheduled transfers list: an open slot, the "no transfers left" message or a
 * TransferModel.
 */
public interface BaseTransferModel {

	/**
	 * True for an open slot that a new transfer can fill.
	 */
	boolean emptyTransfer();

	/**
	 * True for the row that says no transfers remain this gameweek.
	 */
	boolean isEmptyList();
}
