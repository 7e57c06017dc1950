package com.bridatro.fitepl1213.model;

/**
 * Section header row of a sectioned list.
 */
public class BaseHeaderModel implements BaseListModel {
	private final String header;

	public BaseHeaderModel(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}

	@Override
	public boolean isHeader() {
		return true;
	}
}
