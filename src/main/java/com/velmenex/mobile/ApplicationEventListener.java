/*
 * The calls follow the Application lifecycle: the base context is attached before onCreate, and
 * each call is handed the Application itself.
 */
package com.velmenex.mobile;

import android.app.Application;
import android.content.Context;

/**
 * Gets the application's start-up and shut-down events. The classes are named in the manifest
 * meta-data "EventListeners" and need a public no-argument constructor.
 */
public interface ApplicationEventListener
{
    void onAttachedToBaseContext(Application app, Context base);

    void onCreate(Application app);

    void onTerminate(Application app);
}
