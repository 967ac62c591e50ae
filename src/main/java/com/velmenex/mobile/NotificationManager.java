/*
 * Implementations need only report a display name; the default one reports "Default".
 */
package com.velmenex.mobile;

/**
 * The application's notification manager, made by a NotificationManagerFactory.
 */
public interface NotificationManager
{
    String getName();
}
