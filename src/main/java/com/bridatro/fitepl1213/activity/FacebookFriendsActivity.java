/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridatro.fitepl1213.activity;

public class FacebookFriendsActivity {
}
