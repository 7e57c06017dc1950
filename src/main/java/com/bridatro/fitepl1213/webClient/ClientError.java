/*
 * Names the outcome kinds a client call can report, including success.
 */
package com.bridatro.fitepl1213.webclient;

public enum ClientError {
		NO_ERROR,
		CONNECTION_ERROR,
		NO_CONNECTION,
		WRONG_SERVER_RESPONCE
	}
