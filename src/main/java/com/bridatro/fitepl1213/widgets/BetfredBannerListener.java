/*
 * Callback for a banner click, given the clicked view.
 */
package com.bridatro.fitepl1213.widgets;

import android.view.View;

public interface BetfredBannerListener {
	public void onBannerClicked(View v);
}
