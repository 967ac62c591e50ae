/*
 * Presents a ShareSDK one-key share dialog and reports its outcome to a single ShareManager
 * listener. The dialog can carry a post, text with a bitmap, or text with an image path. Each
 * share call first initializes the SDK if needed, then fills a ShareView from its arguments and
 * from app metadata defaults, tags it with a fresh id and returns that id. ShareView relays the
 * SDK's platform callbacks to a per-share listener, which posts them through a Handler so the
 * manager's listener receives cancel, complete or error with the matching id. onDestroy undoes
 * init, so a later share initializes again.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareSDKShareManager extends ShareManagerFactory.DefaultShareManager {
    /**
     * Serves as the Context for the SDK and as the source of the ShareSDK* metadata defaults read
     * on every share.
     */
    private NativeActivity mActivity;
    /**
     * Guards init so the SDK is initialized and custom platforms are registered at most once,
     * until onDestroy clears it.
     */
    private boolean mInited = false;
    /**
     * String resource id for the site name; 0 means unset, and share calls then skip setSite.
     */
    private int mAppNameId = 0;
    /**
     * Created on the thread that constructs the manager and bound to that thread's Looper, so
     * listener callbacks are delivered there rather than on whichever thread the SDK calls back
     * on.
     */
    private Handler mHandler = new Handler();
    private ShareManager.Listener mListener;
    /**
     * Dialog id counter: the first share returns 0x1000 (4096), the next 4097, and so on, letting
     * the listener match each callback to the call that returned its id.
     */
    private int mNextId = 0x1000;
    /**
     * Custom platform classes registered by init, kept so onDestroy can unregister exactly those.
     */
    private ArrayList<Class<CustomPlatform>> mCustomPlatforms = new ArrayList<Class<CustomPlatform>>();

    public ShareSDKShareManager(Activity activity) {
        setActivity(activity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public int getFeatures() {
        return 3;
    }

    @Override
    public String getName() {
        return "ShareSDK";
    }

    /**
     * Lazy setup that runs at the start of every share overload. If the Tieba class cannot be
     * loaded, the ClassNotFoundException is swallowed and sharing goes on without registering it.
     */
    void init() {
        if (!mInited) {
            mInited = true;
            ShareSDK.initSDK(mActivity);
            try {
                // Looked up by name so a build without this class still runs; a class that loads
                // is registered and remembered for onDestroy.
                Class<CustomPlatform> tieba = (Class<CustomPlatform>)Class.forName("com.velmenex.mobile.Tieba");
                ShareSDK.registerPlatform(tieba);
                mCustomPlatforms.add(tieba);
            } catch (ClassNotFoundException e) {}
        }
    }

    @Override
    public void onDestroy() {
        // Only tears down what init set up, and resetting mInited lets a later share call init
        // again. Custom platforms are unregistered and the list cleared before stopSDK runs.
        if (mInited) {
            mInited = false;
            for (Class<CustomPlatform> platform : mCustomPlatforms) {
                ShareSDK.unregisterPlatform(platform);
            }
            mCustomPlatforms.clear();
            ShareSDK.stopSDK(mActivity);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * The constructor also calls this; the cast throws ClassCastException for an Activity that is
     * not a NativeActivity.
     */
    public void setActivity(Activity activity) {
        mActivity = (NativeActivity)activity;
    }

    @Override
    public void setAppIcon(int id) {
    }

    @Override
    public void setAppName(int id) {
        // Only the id is stored; each share call resolves the string with getString at share time.
        mAppNameId = id;
    }

    @Override
    public void setListener(ShareManager.Listener listener) {
        mListener = listener;
    }

    /**
     * Builds the dialog from the post. Title, title URL and target URL fall back to app metadata
     * when the post's field is null or empty. For example, a post with an empty title and
     * ShareSDKTitle metadata "Hi" shows "Hi", while a post title "Win" overrides it. Returns the
     * id assigned to this dialog, and the outcome arrives later through the listener.
     */
    @Override
    public int share(ShareManager.Post post) {
        init();
        final ShareView shareView = new ShareView();
        final String title = mActivity.getAppMetaData("ShareSDKTitle", "");
        final String titleURL = mActivity.getAppMetaData("ShareSDKTitleURL", "");
        // Boolean.valueOf is true only for "true", ignoring case; any other value, including the
        // default, leads to disableSSOWhenAuthorize below.
        final boolean sso = Boolean.valueOf(mActivity.getAppMetaData("ShareSDKSSO", "false"));
        final String url = mActivity.getAppMetaData("ShareSDKURL", "");
        final String siteUrl = mActivity.getAppMetaData("ShareSDKSiteURL", "");
        final String venueName = mActivity.getAppMetaData("ShareSDKVenueName", "");
        // Stays empty unless the post supplies an image, and then no image is attached.
        String image = "";

        String postTitle = title;
        if (!TextUtils.isEmpty(post.title)) {
            postTitle = post.title;
        }
        String postTitleURL = titleURL;
        if (!TextUtils.isEmpty(post.titleURL)) {
            postTitleURL = post.titleURL;
        }
        if (!TextUtils.isEmpty(post.image)) {
            image = post.image;
        }
        String postURL = url;
        if (!TextUtils.isEmpty(post.targetURL)) {
            postURL = post.targetURL;
        }

        if (!TextUtils.isEmpty(postTitle)) {
            shareView.setTitle(postTitle);
        }
        if (!TextUtils.isEmpty(postTitleURL)) {
            shareView.setTitleUrl(postTitleURL);
        }
        // Content is set even when null or empty, unlike the optional fields around it.
        shareView.setText(post.content);
        if (!TextUtils.isEmpty(postURL)) {
            shareView.setUrl(postURL);
        }
        // Feature bit 4: the image is a remote URL rather than a local path
        if (image != null && image.length() > 0 &&
                (post.features & 4) == 4) {
            // With features 5, 5 & 4 is 4, so the image is set as a URL; with features 3, 3 & 4 is
            // 0, so it falls through to setImagePath.
            shareView.setImageUrl(image);
        } else if (image != null && image.length() > 0) {
            shareView.setImagePath(image);
        }
        if (!TextUtils.isEmpty(post.music)) {
            shareView.setMusicUrl(post.music);
        }
        // Comment and venue description are fixed to empty strings and silent mode to false for
        // every dialog.
        shareView.setComment("");
        // The site name comes from the resource set through setAppName; without a resource id the
        // site is left unset.
        if (mAppNameId != 0) {
            shareView.setSite(mActivity.getString(mAppNameId));
        }
        if (!TextUtils.isEmpty(siteUrl)) {
            shareView.setSiteUrl(siteUrl);
        }
        if (!TextUtils.isEmpty(venueName)) {
            shareView.setVenueName(venueName);
        }
        shareView.setVenueDescription("");
        shareView.setSilent(false);
        // Unless ShareSDKSSO metadata is "true", authorization is told not to use single sign-on.
        if (!sso) {
            shareView.disableSSOWhenAuthorize();
        }

        // Post-increment: this dialog gets the current counter value and the next share gets one
        // more.
        shareView.setId(mNextId++);

        // Each SDK callback is logged and then re-posted to mHandler. mListener is read when the
        // runnable runs, so a listener set or cleared in between takes effect, and a null listener
        // drops the event. view.getId() is the id this method returns.
        shareView.setActionCallback(new ShareView.ActionListener() {
            @Override
            public void onCancel(final ShareView view, Platform platform, int action) {
                Log.d("ShareSDK", "onCancel()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareCancel(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }

            @Override
            public void onComplete(final ShareView view, Platform platform, int action, HashMap<String, Object> res) {
                Log.d("ShareSDK", "onComplete()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareComplete(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }

            @Override
            public void onError(final ShareView view, Platform platform, int action, Throwable t) {
                Log.d("ShareSDK", "onError()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareError(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }
        });
        // Returns right after showing; the outcome is reported asynchronously with the same id.
        shareView.show(mActivity);
        return shareView.getId();
    }

    @Override
    public int share(String content, Bitmap image) {
        init();
        ShareView shareView = new ShareView();
        final String title = mActivity.getAppMetaData("ShareSDKTitle", "");
        final String titleURL = mActivity.getAppMetaData("ShareSDKTitleURL", "");
        final boolean sso = Boolean.valueOf(mActivity.getAppMetaData("ShareSDKSSO", "false"));
        final String url = mActivity.getAppMetaData("ShareSDKURL", "");
        final String siteUrl = mActivity.getAppMetaData("ShareSDKSiteURL", "");
        final String venueName = mActivity.getAppMetaData("ShareSDKVenueName", "");
        if (!TextUtils.isEmpty(title)) {
            shareView.setTitle(title);
        }
        if (!TextUtils.isEmpty(titleURL)) {
            shareView.setTitleUrl(titleURL);
        }
        shareView.setText(content);
        if (image != null) {
            shareView.setImageData(image);
        }
        if (!TextUtils.isEmpty(url)) {
            shareView.setUrl(url);
        }
        shareView.setComment("");
        if (mAppNameId != 0) {
            shareView.setSite(mActivity.getString(mAppNameId));
        }
        if (!TextUtils.isEmpty(siteUrl)) {
            shareView.setSiteUrl(siteUrl);
        }
        if (!TextUtils.isEmpty(venueName)) {
            shareView.setVenueName(venueName);
        }
        shareView.setVenueDescription("");
        shareView.setSilent(false);
        if (!sso) {
            shareView.disableSSOWhenAuthorize();
        }

        // Uses the same counter as the other overloads, so ids stay distinct across all of them
        // within one manager.
        shareView.setId(mNextId++);

        // Relays callbacks exactly as share(Post) does, through mHandler to the current mListener.
        shareView.setActionCallback(new ShareView.ActionListener() {
            @Override
            public void onCancel(final ShareView view, Platform platform, int action) {
                Log.d("ShareSDK", "onCancel()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareCancel(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }

            @Override
            public void onComplete(final ShareView view, Platform platform, int action, HashMap<String, Object> res) {
                Log.d("ShareSDK", "onComplete()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareComplete(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }

            @Override
            public void onError(final ShareView view, Platform platform, int action, Throwable t) {
                Log.d("ShareSDK", "onError()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareError(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }
        });
        shareView.show(mActivity);
        return shareView.getId();
    }

    @Override
    public int share(String content, String image) {
        init();
        ShareView shareView = new ShareView();
        final String title = mActivity.getAppMetaData("ShareSDKTitle", "");
        final String titleURL = mActivity.getAppMetaData("ShareSDKTitleURL", "");
        final boolean sso = Boolean.valueOf(mActivity.getAppMetaData("ShareSDKSSO", "false"));
        final String url = mActivity.getAppMetaData("ShareSDKURL", "");
        final String siteUrl = mActivity.getAppMetaData("ShareSDKSiteURL", "");
        final String venueName = mActivity.getAppMetaData("ShareSDKVenueName", "");
        if (!TextUtils.isEmpty(title)) {
            shareView.setTitle(title);
        }
        if (!TextUtils.isEmpty(titleURL)) {
            shareView.setTitleUrl(titleURL);
        }
        shareView.setText(content);
        if (image != null && image.length() > 0) {
            shareView.setImagePath(image);
        }
        if (!TextUtils.isEmpty(url)) {
            shareView.setUrl(url);
        }
        shareView.setComment("");
        if (mAppNameId != 0) {
            shareView.setSite(mActivity.getString(mAppNameId));
        }
        if (!TextUtils.isEmpty(siteUrl)) {
            shareView.setSiteUrl(siteUrl);
        }

        // Unlike the other overloads, the venue name is set even when the metadata value is empty.
        shareView.setVenueName(venueName);
        shareView.setVenueDescription("");
        shareView.setSilent(false);
        if (!sso) {
            shareView.disableSSOWhenAuthorize();
        }

        shareView.setId(mNextId++);

        shareView.setActionCallback(new ShareView.ActionListener() {
            @Override
            public void onCancel(final ShareView view, Platform platform, int action) {
                Log.d("ShareSDK", "onCancel()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareCancel(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }

            @Override
            public void onComplete(final ShareView view, Platform platform, int action, HashMap<String, Object> res) {
                Log.d("ShareSDK", "onComplete()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareComplete(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }

            @Override
            public void onError(final ShareView view, Platform platform, int action, Throwable t) {
                Log.d("ShareSDK", "onError()");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onShareError(mActivity, ShareSDKShareManager.this, view.getId());
                        }
                    }
                });
            }
        });
        shareView.show(mActivity);
        return shareView.getId();
    }

    /**
     * OnekeyShare subclass that registers itself as the SDK's platform callback when constructed.
     * It forwards each event, tagged with itself, to one ActionListener; when no listener is set,
     * events are only logged.
     */
    static class ShareView extends OnekeyShare implements PlatformActionListener  {
        /**
         * Stays -1 until the manager assigns an id with setId before showing the dialog.
         */
        private int mId = -1;
        private ActionListener mActionListener;

        /**
         * Mirrors PlatformActionListener but passes the originating ShareView first, so one
         * handler can read the dialog id.
         */
        public static interface ActionListener {
            void onCancel(ShareView view, Platform platform, int action);
            void onComplete(ShareView view, Platform platform, int action, HashMap<String, Object> res);
            void onError(ShareView view, Platform platform, int action, Throwable t);
        }

        public ShareView()
        {
            // Done in the constructor so every dialog routes its results through the relay methods
            // below.
            setCallback(this);
        }

        public int getId() {
            return mId;
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.d("ShareView", "onCancel()");
            if (mActionListener != null) {
                mActionListener.onCancel(this, platform, action);
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.d("ShareView", "onComplete()");
            if (mActionListener != null) {
                mActionListener.onComplete(this, platform, action, res);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.d("ShareView", "onError()");
            if (mActionListener != null) {
                mActionListener.onError(this, platform, action, t);
            }
        }

        /**
         * Each share overload calls this before show.
         */
        public void setActionCallback(ActionListener actionListener) {
            mActionListener = actionListener;
        }

        public void setId(int id) {
            mId = id;
        }
    }
}
