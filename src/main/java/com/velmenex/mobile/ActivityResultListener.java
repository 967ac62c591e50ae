/*
 * MainActivity calls every registered listener with each activity result and does not use the
 * returned boolean.
 */
package com.velmenex.mobile;

import android.content.Intent;

/**
 * Gets the activity results that MainActivity receives, once registered with it.
 */
public interface ActivityResultListener
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
