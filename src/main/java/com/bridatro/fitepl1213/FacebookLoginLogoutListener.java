/*
 * Callbacks that report whether a Facebook login or logout succeeded.
 */
package com.bridatro.fitepl1213;

public interface FacebookLoginLogoutListener {
	public void fbLogIn(boolean success);

	public void fbLogOut(boolean success);
}
