/*
 * A factory makes one implementation per activity, and MainActivity passes on its start, resume,
 * pause, stop and destroy calls. Each share overload returns an id at once, and the listener's
 * cancel, complete and error calls carry that id to tell which share they are about.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares a post, a text with an image, or a text with an image file. Each share returns an id
 * that the listener's calls carry.
 */
public interface ShareManager
{
    interface Listener
    {
        void onShareCancel(Activity activity, ShareManager manager, int id);

        void onShareComplete(Activity activity, ShareManager manager, int id);

        void onShareError(Activity activity, ShareManager manager, int id);
    }

    class Post
    {
        public String title;
        public String titleURL;
        public String content;
        public String image;
        public String targetURL;
        public String music;
        public int features;
    }

    int getFeatures();

    String getName();

    void setAppName(int id);

    void setAppIcon(int id);

    void setListener(Listener listener);

    /**
     * DefaultShareManager returns -1 from every overload.
     */
    int share(Post post);

    int share(String content, Bitmap image);

    int share(String content, String image);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
