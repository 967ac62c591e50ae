/*
 * MainActivity makes one player on first request and passes on its lifecycle calls. open takes a
 * path; play, pause and stop correspond to the three State values, each control returns a boolean,
 * and Listener hears when playback starts and completes.
 */
package com.velmenex.mobile;

import android.app.Activity;

/**
 * Plays one video at a time over the engine's view. Positions and durations are in seconds.
 */
public interface VideoPlayer
{
    enum State
    {
        Stopped, Playing, Paused
    }

    interface Listener
    {
        void onStarted(Activity activity, VideoPlayer player);

        void onComplete(Activity activity, VideoPlayer player);
    }

    int getFeatures();

    void setListener(Listener listener);

    State getState();

    String getName();

    boolean open(String path);

    boolean play();

    boolean pause();

    boolean stop();

    boolean close();

    double getPosition();

    double getDuration();

    boolean seekTo(double seekTo);

    int getScalingMode();

    boolean setScalingMode(int scalingMode);
}
