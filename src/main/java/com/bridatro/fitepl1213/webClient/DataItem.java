/*
 * Holds one JSON-like value as a tagged item: each constructor sets the type tag and at most one
 * payload field, and no shown method changes the tag later. Callers test the kind with an is
 * method, then read it with the matching getter. A getter called for another kind throws
 * DataItemWrongTypeExeption naming the actual type.
 */
package com.bridatro.fitepl1213.webclient;

import java.util.ArrayList;
import java.util.HashMap;

public class DataItem {
	
	private boolean bVal;
	private String sVal;
	private int nVal;
	private ArrayList<DataItem> array;
	private HashMap<String, DataItem> values;
	
	public enum DataItemValueType { STRING, NUMBER, OBJECT, ARRAY, BOOL, NULL }
	
	/**
	 * Set once by the constructor; it decides which payload field holds the value, and the others
	 * keep their default values.
	 */
	private DataItemValueType type;
	
	/**
	 * The argument is ignored, so any value, even a non-null one, gives a NULL item.
	 */
	public DataItem( Object nil ) {
		type = DataItemValueType.NULL;
	}
	
	public DataItem( boolean bool ) {
		type = DataItemValueType.BOOL;
		bVal = bool;
	}
	
	public DataItem( String string ) {
		type = DataItemValueType.STRING;
		sVal = string;
	}
	
	public DataItem( int number ) {
		type = DataItemValueType.NUMBER;
		nVal = number;
	}
	
	/**
	 * The list is stored as given, not copied, and getArray returns that same list, so changes
	 * made by either holder are shared.
	 */
	public DataItem( ArrayList<DataItem> array ) {
		type = DataItemValueType.ARRAY;
		this.array = array;
	}
	
	public DataItem( HashMap<String, DataItem> object ) {
		type = DataItemValueType.OBJECT;
		values = object;
	}
	
	public boolean isString() {
		return DataItemValueType.STRING == type ? true : false;
	}
	
	public boolean isNumber() {
		return DataItemValueType.NUMBER == type ? true : false;
	}
	
	public boolean isObject() {
		return DataItemValueType.OBJECT == type ? true : false;
	}
	
	public boolean isArray() {
		return DataItemValueType.ARRAY == type ? true : false;
	}
	
	public boolean isBool() {
		return DataItemValueType.BOOL == type ? true : false;
	}
	
	public boolean isNull() {
		return DataItemValueType.NULL == type ? true : false;
	}
	
	/**
	 * Example: new DataItem(5).getBool() throws with a message ending in NUMBER, because the tag
	 * is checked before any field is read.
	 */
	public boolean getBool() throws DataItemWrongTypeExeption{
		if ( DataItemValueType.BOOL != type ) {
			throw new DataItemWrongTypeExeption( "getBool was called for data item with type - " + type.toString() );
		}
		return bVal;
	}
	
	public String getString() throws DataItemWrongTypeExeption{
		if ( DataItemValueType.STRING != type ) {
			throw new DataItemWrongTypeExeption( "getString was called for data item with type - " + type.toString() );
		}
		return sVal;
	}
	
	public int  getNumber() throws DataItemWrongTypeExeption{
		if ( DataItemValueType.NUMBER != type ) {
			throw new DataItemWrongTypeExeption( "getNumber was called for data item with type - " + type.toString() );
		}
		return nVal;
	}
	
	public ArrayList<DataItem> getArray() throws DataItemWrongTypeExeption{
		if ( DataItemValueType.ARRAY != type ) {
			throw new DataItemWrongTypeExeption( "getArray was called for data item with type - " + type.toString() );
		}
		return array;
	}
	
	public HashMap<String, DataItem> getValues() throws DataItemWrongTypeExeption{
		if ( DataItemValueType.OBJECT != type ) {
			throw new DataItemWrongTypeExeption( "getValues was called for data item with type - " + type.toString() );
		}
		return values;
	}
	
}
