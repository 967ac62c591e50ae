/*
 * Extensions are added only in the constructor, in the order the names are listed, and
 * getExtensionByType and every lifecycle method walk that list in that order.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Makes the extensions whose factories the manifest meta-data "Extensions" names, separated by
 * ';', and passes the activity's lifecycle to each.
 */
public class ExtensionManager
{
    private static final String TAG = "ExtensionManager";

    private ArrayList<Extension> mExtensions = new ArrayList<Extension>();

    public ExtensionManager(Activity activity)
    {
        String config = MetadataHelper.getAppMetaData(activity, "Extensions", "");
        if (!TextUtils.isEmpty(config)) {
            // An empty or missing entry loads nothing; split drops trailing empty strings, so
            // "A;B;" gives two names, while "A;;B" or " B" gives a name that Class.forName rejects
            // and that is then skipped.
            for (String name : config.split(";")) {
                try {
                    // A class that is not an ExtensionFactory fails the cast and, like any other
                    // failure here, is skipped.
                    ExtensionFactory factory = (ExtensionFactory) Class.forName(name).newInstance();
                    Extension extension = factory.create(activity);
                    Log.i(TAG, "Extension: " + extension.getName());
                    mExtensions.add(extension);
                } catch (Throwable e) {
                    // A name that fails is skipped and the others still load.
                    e.printStackTrace();
                }
            }
        }
    }

    public Extension getExtensionByType(String type)
    {
        for (Extension extension : mExtensions) {
            // Matching is exact and case-sensitive, and the first match wins, so a later extension
            // of the same type is never returned.
            if (extension.getExtensionType().equals(type)) {
                return extension;
            }
        }
        return null;
    }

    public void onStart()
    {
        for (Extension extension : mExtensions) {
            extension.onStart();
        }
    }

    public void onResume()
    {
        for (Extension extension : mExtensions) {
            extension.onResume();
        }
    }

    public void onPause()
    {
        for (Extension extension : mExtensions) {
            extension.onPause();
        }
    }

    public void onStop()
    {
        for (Extension extension : mExtensions) {
            extension.onStop();
        }
    }

    public void onDestroy()
    {
        for (Extension extension : mExtensions) {
            extension.onDestroy();
        }
    }
}
