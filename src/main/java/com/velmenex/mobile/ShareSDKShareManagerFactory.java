/*
 * Setting MainActivity's share manager factory name to this class makes it build a
 * ShareSDKShareManager.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class ShareSDKShareManagerFactory extends ShareManagerFactory {
    @Override
    public ShareManager create(Activity activity) {
        // The activity must be a NativeActivity, because the constructor casts it.
        return new ShareSDKShareManager(activity);
    }
}
