package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Head-to-head hub: opens the challenges, the lobby or the bonus head-to-heads. A "hideHome"
 * extra hides the home button.
 */
public class H2HActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_h2h_hub);

		if (getIntent().hasExtra("hideHome")) {
			findViewById(R.id.btn_h2h_hub_home).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_h2h_hub_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_h2h_hub_challenges).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(H2HActivity.this, H2HChallengesActivity.class));
			}
		});
		findViewById(R.id.btn_h2h_hub_lobby).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(H2HActivity.this, H2HLobbyActivity.class));
			}
		});
		findViewById(R.id.btn_h2h_hub_bonus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(H2HActivity.this, BonusH2HActivity.class));
			}
		});
	}
}
