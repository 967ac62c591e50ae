/*
 * An application built on this loads native modules by name and keeps one notification manager,
 * made from a factory class name that can be set beforehand. MainApplicationHelper runs the
 * start-up steps and tells a Listener when the base context is attached, before create, and once
 * the notification manager exists.
 */
package com.velmenex.mobile;

import android.content.Context;

/**
 * What an Application of this project does: native module loading, the notification manager and
 * the start-up steps that MainApplicationHelper carries out.
 */
public interface IMainApplication
{
    /**
     * Told of the helper's steps by the application that owns it.
     */
    interface Listener
    {
        void onAttachedToBaseContext(Context base);

        void onPrecreate();

        void onNotificationManagerCreated();
    }

    void LoadNativeModule(String name);

    NotificationManager createNotificationManager();

    NotificationManager getNotificationManager();

    String getNotificationManagerFactoryName();

    boolean hasNotificationManager();

    void setNotificationManagerFactoryName(String name);

    void onAttachedToBaseContext(Context base);

    void onPrecreate();

    void onCreate();

    void onTerminate();
}
