/*
 * Builds a CKGameCenter for the given activity, which must be a MainActivity.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class CKGameCenterFactory extends GameCenterFactory {
    @Override
    public GameCenter create(Activity activity) {
        return new CKGameCenter(activity);
    }

}
