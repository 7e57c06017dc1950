/*
 * Checked exception for a server reply that cannot be parsed; the two-argument form keeps the
 * underlying parse error as its cause.
 */
package com.bridatro.fitepl1213.webClient;

/**
 * Exception for case of wrong FIT server response
 *
 */
public class FiTWrongServerResponce extends Exception {


	private static final long serialVersionUID = 7282500441276793959L;

	public FiTWrongServerResponce() {
        super();
    }

	public FiTWrongServerResponce(String text) {
        super(text);
    }
    
	public FiTWrongServerResponce(String text, Throwable e) {
        super(text, e);
    }

}
