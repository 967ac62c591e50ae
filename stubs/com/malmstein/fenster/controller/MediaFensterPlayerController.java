// Stand-in for Fenster's MediaFensterPlayerController, which no registry serves: a plain
// FrameLayout with no controls.
package com.malmstein.fenster.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaFensterPlayerController extends FrameLayout {
    public MediaFensterPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
