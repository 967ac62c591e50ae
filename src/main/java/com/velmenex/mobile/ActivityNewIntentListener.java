/*
 * MainActivity hands each new intent to a game center that implements this.
 */
package com.velmenex.mobile;

import android.content.Intent;

/**
 * A game center that is one gets the intents that MainActivity receives in onNewIntent.
 */
public interface ActivityNewIntentListener
{
    boolean onNewIntent(Intent intent);
}
