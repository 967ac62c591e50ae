/*
 * Builds a UMengAnalytics extension, using the given activity as its Context.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class UMengAnalyticsFactory extends ExtensionFactory {
    @Override
    public Extension create(Activity activity) {
        return new UMengAnalytics(activity);
    }
}
