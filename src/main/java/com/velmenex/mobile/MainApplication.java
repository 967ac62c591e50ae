/*
 * Application entry class that hands every lifecycle step and notification-manager call to a
 * MainApplicationHelper, which it builds with itself as both the application and the listener. It
 * drives the helper's startup order: attachBaseContext lets the helper create event listeners,
 * then onCreate runs the helper's pre-create step before the framework's onCreate and its main
 * setup after it.
 */
package com.velmenex.mobile;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")

public class MainApplication extends Application
        implements IMainApplication.Listener, IMainApplication
{
    private static final String  TAG     = "MainApplication";
    /**
     * Built at construction, so it exists before attachBaseContext; passing this twice makes the
     * helper call back into the empty Listener methods below.
     */
    private MainApplicationHelper mHelper = new MainApplicationHelper(this, this);

    @Override
    public void onAttachedToBaseContext(Context base) {}

    @Override
    public void onNotificationManagerCreated() {}

    @Override
    public void onPrecreate() {}

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs after super so the application already has its base context when the helper reads
        // metadata through it.
        mHelper.onAttachedToBaseContext(base);
    }

    @Override
    public NotificationManager createNotificationManager() {
        return (mHelper == null) ? null : mHelper.createNotificationManager();
    }

    @Override
    public NotificationManager getNotificationManager() {
        return (mHelper == null) ? null : mHelper.getNotificationManager();
    }

    @Override
    public String getNotificationManagerFactoryName()
    {
        return (mHelper == null) ? "" :
                mHelper.getNotificationManagerFactoryName();
    }

    @Override
    public boolean hasNotificationManager() {
        return (mHelper == null) ? false : mHelper.hasNotificationManager();
    }

    @Override
    public void setNotificationManagerFactoryName(String name)
    {
        if (mHelper != null) mHelper.setNotificationManagerFactoryName(name);
    }

    @Override
    public void LoadNativeModule(String moduleName) {
        mHelper.LoadNativeModule(moduleName);
    }

    @Override
    public void onCreate()
    {
        Log.i(TAG, "onCreate()");

        // Init ACRA first.
        mHelper.onPrecreate();
        super.onCreate();
        mHelper.onCreate();
    }

    @Override
    public void onTerminate()
    {
        Log.i(TAG, "onTerminate()");
        super.onTerminate();
        mHelper.onTerminate();
    }
}
