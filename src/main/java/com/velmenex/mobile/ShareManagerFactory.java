/*
 * MainActivity makes the class named by its share manager factory name through Class.newInstance,
 * calls create once in onCreate and logs the result's name at once, so create must not return
 * null. DefaultShareManager reports no features and an empty name, ignores the app name, icon and
 * listener, and never calls back.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Makes the default share manager, which shares nothing. A subclass named by the activity's
 * factory name makes another one.
 */
public class ShareManagerFactory
{
    public ShareManager create(Activity activity)
    {
        return new DefaultShareManager();
    }

    public static class DefaultShareManager implements ShareManager
    {
        @Override
        public int getFeatures() { return 0; }

        @Override
        public String getName() { return ""; }

        @Override
        public void setAppName(int id) {}

        @Override
        public void setAppIcon(int id) {}

        @Override
        public void setListener(Listener listener) {}

        /**
         * -1 is the only id this manager ever returns.
         */
        @Override
        public int share(Post post) { return -1; }

        @Override
        public int share(String content, Bitmap image) { return -1; }

        @Override
        public int share(String content, String image) { return -1; }

        @Override
        public void onStart() {}

        @Override
        public void onResume() {}

        @Override
        public void onPause() {}

        @Override
        public void onStop() {}

        @Override
        public void onDestroy() {}
    }
}
