/*
 * Checked exception that the DataItem getters throw when the item holds a different kind.
 */
package com.bridatro.fitepl1213.webclient;

public class DataItemWrongTypeExeption extends Exception {
	
	private static final long serialVersionUID = -3458965218912713300L;
	
	public DataItemWrongTypeExeption() {
		super();
	}
	
	public DataItemWrongTypeExeption( String arg ) {
		super(arg);
	}
	
}
