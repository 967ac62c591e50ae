/*
 * In onCreate it makes its parts after NativeActivity has set up the layout: the factory classes
 * named by two fields are made reflectively, the game center and share manager they create are
 * kept for the activity's life, and the extension manager comes last. Each lifecycle callback
 * calls super first and then the parts in a fixed order: game center, share manager, extensions,
 * video player. onDestroy tears the parts down before super. A part whose factory could not be
 * made stays null and is skipped.
 */
package com.velmenex.mobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

/**
 * The engine's activity with its parts: the game center and the share manager, made from their
 * factory class names, the extensions and the video player. It passes its lifecycle, activity
 * results and new intents on to them.
 */
public class MainActivity extends NativeActivity
{
    private static final String TAG = "MainActivity";

    /**
     * Defaults to the base factory and its do-nothing game center.
     */
    private String mGameCenterFactoryName = GameCenterFactory.class.getName();
    private String mShareManagerFactoryName = ShareManagerFactory.class.getName();
    private GameCenter mGameCenter;
    private ShareManager mShareManager;
    private ExtensionManager mExtensionManager;
    private AndroidVideoPlayer mVideoPlayer;
    /**
     * A list, not a set: a listener added twice gets each result twice, and remove takes out one
     * occurrence.
     */
    private ArrayList<ActivityResultListener> mActivityResultListeners =
            new ArrayList<ActivityResultListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A null factory, from an unknown name or a class of another type, leaves mGameCenter
        // null.
        GameCenterFactory gameCenterFactory =
                newFactory(mGameCenterFactoryName, GameCenterFactory.class);
        if (gameCenterFactory != null) {
            mGameCenter = gameCenterFactory.create(this);
            Log.i(TAG, "GameCenter: " + mGameCenter.getName());
        }

        ShareManagerFactory shareManagerFactory =
                newFactory(mShareManagerFactoryName, ShareManagerFactory.class);
        if (shareManagerFactory != null) {
            mShareManager = shareManagerFactory.create(this);
            Log.i(TAG, "ShareManager: " + mShareManager.getName());
            // Runs only after mShareManager is set, so an override can already reach it through
            // getShareManager.
            onSharedManagerCreated();
        }

        // Made last, so extension factories already see the game center and share manager through
        // the activity; unlike those, it is never null after onCreate, which is why the callbacks
        // below call it without a check.
        mExtensionManager = new ExtensionManager(this);
    }

    /**
     * Makes a factory by its class name, or gives null when that fails.
     */
    private static <T> T newFactory(String name, Class<T> type)
    {
        try {
            // Class.newInstance needs a public no-argument constructor, and type.cast throws
            // ClassCastException for a class of another type; both end in the catch.
            return type.cast(Class.forName(name).newInstance());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onSharedManagerCreated()
    {
    }

    /**
     * Has effect only before super.onCreate reaches the factory lookup; the same holds for
     * setShareManagerFactoryName.
     */
    public void setGameCenterFactoryName(String name)
    {
        mGameCenterFactoryName = name;
    }

    public void setShareManagerFactoryName(String name)
    {
        mShareManagerFactoryName = name;
    }

    public GameCenter getGameCenter()
    {
        return mGameCenter;
    }

    public ShareManager getShareManager()
    {
        return mShareManager;
    }

    public ExtensionManager getExtensionManager()
    {
        return mExtensionManager;
    }

    /**
     * Made when first asked for, once the layout is attached to the window.
     */
    public VideoPlayer getVideoPlayer()
    {
        // Once made, the player is kept and gets every later lifecycle call until onDestroy.
        if (mVideoPlayer == null) {
            mVideoPlayer = new AndroidVideoPlayer(this);
        }
        return mVideoPlayer;
    }

    public void addActivityResultListener(ActivityResultListener listener)
    {
        mActivityResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener)
    {
        mActivityResultListeners.remove(listener);
    }

    public String getMacAddress()
    {
        return NetworkInfoHelper.getMacAddress();
    }

    public String getAndroidId()
    {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getVersionName()
    {
        try {
            // versionName is null when the manifest sets none, and that null is returned; only a
            // missing package gives an empty string.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Walks a copy, so a listener may add or remove listeners, itself included, during the
        // call without a ConcurrentModificationException; such changes apply from the next result.
        // Every listener is called whatever the others return.
        for (ActivityResultListener listener :
                new ArrayList<ActivityResultListener>(mActivityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // instanceof is false for null, so nothing happens without a game center;
        // DefaultGameCenter does not implement the interface either.
        if (mGameCenter instanceof ActivityNewIntentListener) {
            ((ActivityNewIntentListener) mGameCenter).onNewIntent(intent);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (mGameCenter != null) mGameCenter.onStart();
        if (mShareManager != null) mShareManager.onStart();
        mExtensionManager.onStart();
        if (mVideoPlayer != null) mVideoPlayer.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mGameCenter != null) mGameCenter.onResume();
        if (mShareManager != null) mShareManager.onResume();
        mExtensionManager.onResume();
        if (mVideoPlayer != null) mVideoPlayer.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mGameCenter != null) mGameCenter.onPause();
        if (mShareManager != null) mShareManager.onPause();
        mExtensionManager.onPause();
        if (mVideoPlayer != null) mVideoPlayer.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mGameCenter != null) mGameCenter.onStop();
        if (mShareManager != null) mShareManager.onStop();
        mExtensionManager.onStop();
        if (mVideoPlayer != null) mVideoPlayer.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The parts are torn down before super.onDestroy, the reverse of the other callbacks.
        if (mGameCenter != null) mGameCenter.onDestroy();
        if (mShareManager != null) mShareManager.onDestroy();
        mExtensionManager.onDestroy();
        if (mVideoPlayer != null) mVideoPlayer.onDestroy();
        super.onDestroy();
    }
}
