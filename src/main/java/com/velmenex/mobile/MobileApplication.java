/*
 * Application class whose onCreate only runs CKBaseApplication's onCreate.
 */
package com.velmenex.mobile;

public class MobileApplication extends CKBaseApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
