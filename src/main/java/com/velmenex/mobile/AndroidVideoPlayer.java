/*
 * Plays video files, URLs or bundled assets through a FensterVideoView that is inflated into the
 * activity's layout, behind the VideoPlayer interface. The constructor builds the view only when
 * isAvailable holds. While mView is null, the control methods return false, getState reports
 * Stopped and getPosition and getDuration return 0. open picks a source from the form of the path.
 * play, pause, stop and seekTo forward to the view and record a State, and close also hides the
 * view. The listener is told of the first rendered frame and of completion. State-touching methods
 * are synchronized on the instance.
 */
package com.velmenex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.malmstein.fenster.controller.MediaFensterPlayerController;
import com.malmstein.fenster.play.FensterVideoStateListener;
import com.malmstein.fenster.view.FensterVideoView;

import java.io.IOException;

public class AndroidVideoPlayer implements VideoPlayer {
  private static final String TAG = "AndroidVideoPlayer";
  private static final String ASSET_PREFIX = "file:///android_asset/";

  private MainActivity mActivity;
  private View mView;
  private Listener mListener;
  private State mState = State.Stopped;
  private FensterVideoView mTextureView;
  private MediaFensterPlayerController mController;

  /**
   * Construct a new video player.
   *
   * @param activity the containing activity
   */
  AndroidVideoPlayer(Activity activity) {
    mActivity = (MainActivity) activity;
    // When this check fails mView stays null, which is what every later guard tests.
    if (isAvailable()) {
      setupView();
    }
  }

  public boolean isAvailable() {
    // Needs API 14 or later, and a layout for which isHardwareAccelerated is true, meaning it is
    // attached to a hardware-accelerated window.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mActivity.getLayout().isHardwareAccelerated();
  }

  @Override
  public int getFeatures() {
    return 0;
  }

  @Override
  public void setListener(Listener listener) {
    mListener = listener;
  }

  @Override
  public synchronized State getState() {
    // Without a view the answer is Stopped whatever mState holds.
    return mView == null ? State.Stopped : mState;
  }

  @Override
  public String getName() {
    return TAG;
  }

  @Override
  public synchronized boolean open(String path) {
    Log.i(TAG, "open()");

    if (mView == null || TextUtils.isEmpty(path)) {
      return false;
    }

    // Halts any current video before a new source is set, and leaves mState at Stopped even if a
    // later step fails.
    stop();
    if (path.startsWith(ASSET_PREFIX)) {
      String assetPath = path.substring(ASSET_PREFIX.length());
      try {
        AssetFileDescriptor afd = mActivity.getAssets().openFd(assetPath);
        mTextureView.setVideo(afd);
      } catch (IOException e) {
        // The view keeps its previous visibility, and the state is already Stopped from the stop
        // call above.
        return false;
      }
    } else if (path.indexOf(':') >= 0 || path.charAt(0) == '/') {
      mTextureView.setVideo(path, 0);
    } else {
      // Relative paths without a scheme are treated as asset names
      try {
        AssetFileDescriptor afd = mActivity.getAssets().openFd(path);
        mTextureView.setVideo(afd);
      } catch (IOException e) {
        return false;
      }
    }
    // The video is shown but not started, so callers must still call play.
    mView.setVisibility(View.VISIBLE);
    mState = State.Stopped;
    return true;
  }

  @Override
  public synchronized boolean play() {
    Log.i(TAG, "play() ");
    if (mView == null) {
      return false;
    }

    mTextureView.start();
    // The state is recorded as soon as start is requested, not when playback actually begins.
    mState = State.Playing;
    return true;
  }

  @Override
  public synchronized boolean pause() {
    Log.i(TAG, "pause() ");
    if (mView == null) {
      return false;
    }

    mTextureView.pause();
    mState = State.Paused;
    return true;
  }

  @Override
  public synchronized boolean stop() {
    Log.i(TAG, "stop() ");
    if (mView == null) {
      return false;
    }

    // Unlike close, this leaves the view visible.
    mTextureView.stopPlayback();
    mState = State.Stopped;
    return true;
  }


  @Override
  public synchronized boolean close() {
    Log.i(TAG, "close() ");
    if (mView == null) {
      return false;
    }

    mTextureView.stopPlayback();
    // GONE keeps the view in the layout, so a later open can show it again.
    mView.setVisibility(View.GONE);
    mState = State.Stopped;

    return true;
  }

  @Override
  public synchronized double getPosition() {
    // Converts milliseconds to seconds, for example 2500 ms becomes 2.5.
    return mView == null ? 0 : mTextureView.getCurrentPosition() / 1000.0;
  }

  @Override
  public synchronized double getDuration() {
    return mView == null ? 0 : mTextureView.getDuration() / 1000.0;
  }

  @Override
  public synchronized boolean seekTo(double seekTo) {
    if (mView == null) {
      return false;
    }

    // Converts seconds to whole milliseconds by truncation, for example 1.2345 becomes 1234. The
    // state becomes Playing even if the player was paused.
    mTextureView.seekTo((int) (seekTo * 1000));
    mState = State.Playing;

    return true;
  }

  @Override
  public int getScalingMode() {
    // The scaling mode is fixed: 1 is always reported and setScalingMode refuses every change.
    return 1;
  }

  @Override
  public boolean setScalingMode(int scalingMode) {
    return false;
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
    // The player is released only when the activity is finishing, so a pause that keeps the
    // activity alive leaves the video as it is.
    if (mActivity.isFinishing()) {
      close();
    }
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  @SuppressLint("InflateParams")
  void setupView() {
    // A null root is used because the view is added to the layout by hand below, which is what the
    // lint suppression covers.
    mView = mActivity.getLayoutInflater().inflate(R.layout.mobilesdk_video_player, null);

    mTextureView = (FensterVideoView) mView.findViewById(R.id.mobilesdk_video_texture);
    mController = (MediaFensterPlayerController) mView.findViewById(R.id.mobilesdk_video_controller);
    // Index 1 places the player directly after the layout's first child. It stays hidden until
    // open.
    mActivity.getLayout().addView(mView, 1);
    mView.setVisibility(View.GONE);
    // The controller is hidden, so no on-screen playback controls appear.
    mController.setVisibility(View.GONE);

    mTextureView.setOnPlayStateListener(new FensterVideoStateListener() {

      @Override
      public void onPlay() {
        Log.i(TAG, "onPlay()");
      }

      @Override
      public void onBuffer() {
        Log.i(TAG, "onBuffer()");
      }

      @Override
      public boolean onStopWithExternalError(int error) {
        Log.i(TAG, "onStopWithExternalError()");
        return false;
      }

      @Override
      public void onFirstVideoFrameRendered() {
        Log.i(TAG, "onFirstVideoFrameRendered()");

        // The listener's onStarted fires on the first rendered frame rather than when play is
        // called.
        if (mListener != null) {
          mListener.onStarted(mActivity, AndroidVideoPlayer.this);
        }
      }
    });

    mTextureView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onPrepared()");
      }
    });

    mTextureView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onCompletion()");
        // The completion is forwarded only if a listener has been set.
        if (mListener != null) {
          mListener.onComplete(mActivity, AndroidVideoPlayer.this);
        }
      }
    });
  }

}
