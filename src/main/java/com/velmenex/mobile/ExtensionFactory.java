/*
 * ExtensionManager makes each subclass through its public no-argument constructor, then calls
 * create once with the activity.
 */
package com.velmenex.mobile;

import android.app.Activity;

/**
 * Makes one extension. Its subclasses are named in the manifest meta-data "Extensions".
 */
public abstract class ExtensionFactory
{
    public abstract Extension create(Activity activity);
}
