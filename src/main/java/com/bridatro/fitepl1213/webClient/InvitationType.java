/*
 * Names kinds of invitation, and EMAIL is its single constant.
 */
package com.bridatro.fitepl1213.webclient;

public enum InvitationType {
	
	EMAIL;
}
