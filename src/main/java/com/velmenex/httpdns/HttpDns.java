/*
 * Keeps one instance, made when the class loads and returned by getInstance, that holds the
 * application context of whatever context is given to init.
 */
package com.velmenex.httpdns;

import android.content.Context;

/**
 * The app's HTTP DNS. The application sets it up at start-up with the application context.
 */
public class HttpDns
{
    private static final HttpDns sInstance = new HttpDns();

    private Context mContext;

    public static HttpDns getInstance()
    {
        return sInstance;
    }

    public void init(Context context)
    {
        mContext = context.getApplicationContext();
    }
}
