package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * The single row shown when every transfer of the gameweek is used. It carries no data; the
 * JSONObject is taken like the other row models' and may be null.
 */
public class ScheduledTransfersUsedModel implements BaseTransferModel {

	public ScheduledTransfersUsedModel(JSONObject json) {
	}

	@Override
	public boolean emptyTransfer() {
		return false;
	}

	@Override
	public boolean isEmptyList() {
		return true;
	}
}
