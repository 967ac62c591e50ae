/*
 * Each call asks the package manager afresh for the application info with its meta-data bundle;
 * nothing is cached.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetadataHelper
{
    /**
     * Returns the value of key as text, or defaultValue when the manifest has no such entry.
     */
    public static String getAppMetaData(Context context, String key, String defaultValue)
    {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns entries of other types into text, so a numeric
                // android:value of 2001 comes back as "2001".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is only logged, and the default is returned.
            e.printStackTrace();
        }
        return defaultValue;
    }
}
