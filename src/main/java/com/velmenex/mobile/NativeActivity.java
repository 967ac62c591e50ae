/*
 * onCreate builds a FrameLayout holding one SurfaceView at index 0 and makes it the content;
 * getLayout hands that layout to other parts, and views added to it later draw above the
 * SurfaceView.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The engine's activity. Its content is a FrameLayout whose first child is the view the engine
 * draws into; other views, such as the video player's, are put above it.
 */
public class NativeActivity extends Activity
{
    private FrameLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        mLayout.addView(new SurfaceView(this));
        setContentView(mLayout);
    }

    public FrameLayout getLayout()
    {
        // Null until onCreate has run.
        return mLayout;
    }

    public String getAppMetaData(String key, String defaultValue)
    {
        return MetadataHelper.getAppMetaData(this, key, defaultValue);
    }
}
