// Stand-in for Fenster's FensterVideoView, which no registry serves: a TextureView that hands
// playback to android.media.MediaPlayer, drawing into its surface once that is there. The
// play-state listener gets onPlay at each start and onFirstVideoFrameRendered at the first.
package com.malmstein.fenster.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.malmstein.fenster.play.FensterVideoStateListener;

import java.io.IOException;

public class FensterVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "FensterVideoView";

    private MediaPlayer mPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private boolean mRendered;
    private int mSeekWhenPrepared;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private FensterVideoStateListener mStateListener;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideo(AssetFileDescriptor afd) {
        MediaPlayer player = newPlayer();
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            Log.e(TAG, "setVideo: " + e);
        }
        prepare(player, 0);
    }

    public void setVideo(String path, int seekInSeconds) {
        MediaPlayer player = newPlayer();
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "setVideo: " + e);
        }
        prepare(player, seekInSeconds * 1000);
    }

    /**
     * No error or info listener is set on the player, so the play-state listener never gets
     * onBuffer or onStopWithExternalError here, unlike Fenster, which reports buffering and
     * playback errors through them; a source that cannot be read is only logged.
     */
    private MediaPlayer newPlayer() {
        stopPlayback();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mSeekWhenPrepared != 0) {
                    mp.seekTo(mSeekWhenPrepared);
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(mp);
                }
            }
        });
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        return mPlayer;
    }

    private void prepare(MediaPlayer player, int seekTo) {
        mSeekWhenPrepared = seekTo;
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "prepare: " + e);
        }
    }

    public void start() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            if (mStateListener != null) {
                mStateListener.onPlay();
                if (!mRendered) {
                    mRendered = true;
                    // This fires at the first start after each new video, because stopPlayback
                    // clears mRendered, and not when the player reports its first drawn frame as
                    // in Fenster, so it can come before anything is on screen.
                    mStateListener.onFirstVideoFrameRendered();
                }
            }
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared) {
            mPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        mRendered = false;
    }

    public void seekTo(int millis) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(millis);
        } else {
            mSeekWhenPrepared = millis;
        }
    }

    public int getCurrentPosition() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnPlayStateListener(FensterVideoStateListener listener) {
        mStateListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
