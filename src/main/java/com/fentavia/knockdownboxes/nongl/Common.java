/*
 * Process-wide static slots for the app Context and active NonglActivity.
 */
package com.fentavia.knockdownboxes.nongl;

import android.content.Context;

public class Common {
    public static Context context;

    public static NonglActivity currentActivity;
}
