// Stand-in for ShareSDK's OnekeyShare, which cannot be had here, nor its platforms. It keeps what
// it is given and show() hands the share to Android's share chooser (ACTION_SEND): the title as
// EXTRA_SUBJECT, the text as EXTRA_TEXT, an image file (a bitmap is first written to a PNG file in
// the cache folder) as EXTRA_STREAM, and the rest as extras under their own names. The callback
// gets onComplete once the chooser has started, or onError when no activity on the device takes
// the share.
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class OnekeyShare {
    public static final int ACTION_SHARE = 9;

    private Bundle mExtras = new Bundle();
    private String mImagePath;
    private Bitmap mImageData;
    private boolean mSilent;
    private boolean mSSODisabled;
    private PlatformActionListener mCallback;

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void setTitle(String title) {
        mExtras.putString(Intent.EXTRA_SUBJECT, title);
    }

    public void setTitleUrl(String titleUrl) {
        mExtras.putString("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mExtras.putString(Intent.EXTRA_TEXT, text);
    }

    public void setUrl(String url) {
        mExtras.putString("url", url);
    }

    public void setImageUrl(String imageUrl) {
        mExtras.putString("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setImageData(Bitmap imageData) {
        mImageData = imageData;
    }

    public void setMusicUrl(String musicUrl) {
        mExtras.putString("musicUrl", musicUrl);
    }

    public void setComment(String comment) {
        mExtras.putString("comment", comment);
    }

    public void setSite(String site) {
        mExtras.putString("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mExtras.putString("siteUrl", siteUrl);
    }

    public void setVenueName(String venueName) {
        mExtras.putString("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        mExtras.putString("venueDescription", venueDescription);
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public void disableSSOWhenAuthorize() {
        mSSODisabled = true;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtras(mExtras);
        if (mImageData != null) {
            File file = new File(context.getCacheDir(), "share.png");
            try (OutputStream out = new FileOutputStream(file)) {
                mImageData.compress(Bitmap.CompressFormat.PNG, 100, out);
                mImagePath = file.getPath();
            } catch (IOException e) {
                Log.e("OnekeyShare", "show: " + e);
            }
        }
        if (mImagePath != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
        } else {
            send.setType("text/plain");
        }
        Log.i("OnekeyShare", "show: " + mExtras + " silent " + mSilent + " sso disabled " + mSSODisabled);

        if (context.getPackageManager().queryIntentActivities(send, 0).isEmpty()) {
            mCallback.onError(null, ACTION_SHARE, new ActivityNotFoundException("No activity takes " + send));
            return;
        }
        context.startActivity(Intent.createChooser(send, mExtras.getString(Intent.EXTRA_SUBJECT)));
        mCallback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
    }
}
