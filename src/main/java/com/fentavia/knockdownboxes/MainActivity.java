/*
 * Activity that supplies the main layout to NonglActivity.
 */
package com.fentavia.knockdownboxes;

import com.fentavia.knockdownboxes.nongl.NonglActivity;

public class MainActivity extends NonglActivity{
	/**
	 * Passes R.layout.main as the layout NonglActivity inflates.
	 */
	MainActivity() {
		super(R.layout.main);
	}
}
