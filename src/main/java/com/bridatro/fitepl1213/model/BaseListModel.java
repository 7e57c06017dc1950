package com.bridatro.fitepl1213.model;

/**
 * A row of a sectioned list: a section header or an item.
 */
public interface BaseListModel {
	boolean isHeader();
}
