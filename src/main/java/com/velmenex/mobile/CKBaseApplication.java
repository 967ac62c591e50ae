/*
 * Application subclass that hands its lifecycle and notification-manager calls to a
 * MainApplicationHelper, built in the constructor with this object as both host and listener.
 * attachBaseContext lets the superclass finish before the helper sees the context. onCreate wraps
 * the superclass onCreate between the helper's pre-create and create steps. The notification
 * accessors fall back to null, an empty string or false when no helper is present.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.util.Log;

import com.ck.sdk.CKApplication;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey="")
public class CKBaseApplication extends CKApplication implements IMainApplication.Listener, IMainApplication {
    private static final String TAG = "MainApplication";

    private MainApplicationHelper mHelper;

    /**
     * The helper is built here, before Android calls attachBaseContext, so it is already set for
     * every lifecycle call that follows.
     */
    public CKBaseApplication() {
        mHelper = new MainApplicationHelper(this, this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        onAttachedToBaseContext(base);
    }

    @Override
    public void LoadNativeModule(String name) {
        mHelper.LoadNativeModule(name);
    }

    @Override
    public NotificationManager createNotificationManager() {
        return mHelper == null ? null : mHelper.createNotificationManager();
    }

    @Override
    public NotificationManager getNotificationManager() {
        return mHelper == null ? null : mHelper.getNotificationManager();
    }

    @Override
    public String getNotificationManagerFactoryName() {
        return mHelper == null ? "" : mHelper.getNotificationManagerFactoryName();
    }

    @Override
    public boolean hasNotificationManager() {
        return mHelper == null ? false : mHelper.hasNotificationManager();
    }

    @Override
    public void onAttachedToBaseContext(Context base) {
        mHelper.onAttachedToBaseContext(base);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        // The order matters: helper pre-create work runs before the superclass onCreate, and the
        // helper's main create step runs after it.
        mHelper.onPrecreate();
        super.onCreate();
        mHelper.onCreate();
    }

    @Override
    public void onPrecreate() {
    }

    @Override
    public void onNotificationManagerCreated() {
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "onTerminate()");
        // On terminate the order is reversed: the superclass runs first and the helper is torn
        // down last.
        super.onTerminate();
        mHelper.onTerminate();
    }

    @Override
    public void setNotificationManagerFactoryName(String name) {
        if (mHelper != null) {
            mHelper.setNotificationManagerFactoryName(name);
        }
    }
}
