/*
 * Unlike the activity's factories, create gets the Application rather than an activity; the
 * default manager it returns does nothing but report the name "Default".
 */
package com.velmenex.mobile;

import android.app.Application;

/**
 * Makes the default notification manager. A subclass named by the application's factory name
 * makes another one.
 */
public class NotificationManagerFactory
{
    public NotificationManager create(Application app)
    {
        return new DefaultNotificationManager();
    }

    public static class DefaultNotificationManager implements NotificationManager
    {
        @Override
        public String getName()
        {
            return "Default";
        }
    }
}
