/*
 * Checked exception ClientMethod throws when performRequest fails; only code in this package can
 * construct it.
 */
package com.bridatro.fitepl1213.webclient;

public class FiTConnectionExeption extends Exception {
	
	private static final long serialVersionUID = -8612266550564045404L;
	
	FiTConnectionExeption( String description ) {
		super(description);
	}
	
}
