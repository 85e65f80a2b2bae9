package com.fentavia.knockdownboxes;

import android.view.View;

/**
 * The launcher activity. The ad banner in R.layout.main is a placeholder view standing in for the
 * ad network.
 */
public class GameActivity extends MainActivity {
	public void showAd() {
		findViewById(R.id.adView).setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden banner takes no space in the layout.
	 */
	public void hideAd() {
		findViewById(R.id.adView).setVisibility(View.GONE);
	}
}
