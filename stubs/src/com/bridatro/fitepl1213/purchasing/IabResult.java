// Stand-in for IabResult from Google's in-app billing v3 sample (not served by Maven Central):
// a billing response code and its message. Only the members StoreCreditsActivity calls.
package com.bridatro.fitepl1213.purchasing;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
