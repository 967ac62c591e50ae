/*
 * Runs the app's whole start-up and shutdown once with its log printed to standard output, as a
 * way to watch it rather than to assert anything.
 */
package com.velmenex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would: MobileApplication and MobileActivity from the manifest, then
 * takes the activity through pause, stop and destroy. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // The application was made before the test: print its log so far, then the rest as it comes.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        // From here on every log line is printed as soon as it is written.
        ShadowLog.stream = System.out;
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        // Runs work posted to the main thread during start-up before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
