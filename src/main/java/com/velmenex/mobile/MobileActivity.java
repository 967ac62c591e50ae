/*
 * Activity that selects the CK game-center and ShareSDK share-manager factories before the base
 * activity's onCreate, and forwards configuration changes to the CKSDK singleton.
 */
package com.velmenex.mobile;

import android.content.res.Configuration;
import android.os.Bundle;

import com.ck.sdk.CKSDK;

public class MobileActivity extends MainActivity
{
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        CKSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setGameCenterFactoryName(CKGameCenterFactory.class.getName());
        setShareManagerFactoryName(ShareSDKShareManagerFactory.class.getName());

        super.onCreate(savedInstanceState);
    }

    public void onSharedManagerCreated()
    {
        // Set the app name and app icon.
        ShareManager mgr = getShareManager();
        // These are resource ids, not resolved text or images; labelRes is 0 when the label is a
        // literal string.
        int labelId = getApplicationInfo().labelRes;
        int iconId  = getApplicationInfo().icon;
        mgr.setAppName(labelId);
        mgr.setAppIcon(iconId);
    }
}
