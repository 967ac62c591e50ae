/*
 * Static helpers shared by the Robolectric tests. setMetaData changes the package manager's own
 * copy of the app's ApplicationInfo, so code that reads meta-data afterwards sees the new value;
 * it has to run before the code under test reads it. logs joins the ShadowLog messages for one tag
 * into text that a test can search. waitFor polls a condition while running tasks posted to the
 * main looper. listen records GameCenter's listener callbacks into a list, in the order they
 * arrive.
 */
package com.velmenex.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The one helper the tests share. */
final class TestSupport {
    private TestSupport() {
    }

    /** Sets the app's manifest meta-data key, as the app reads it from now on. */
    static void setMetaData(String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The mutable package info is the object the shadow package manager hands out, so editing
        // its applicationInfo changes what later lookups return.
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo;
        // A manifest with no meta-data leaves this null, so a Bundle is created before the first
        // putString.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** The messages the app logged under tag, one per line. */
    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message is kept; the priority and any throwable of each entry are dropped.
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper work, so a condition that already holds
        // returns at once without idling.
        while (!condition.call()) {
            // The ten-second limit uses wall-clock time, not Robolectric's fake clock, so idling
            // the looper does not bring the deadline closer.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives background threads time to post their results before the main looper
            // runs what is queued.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sets a listener on gc that adds "pay <result>" and "leave" to heard as they come. */
    static void listen(GameCenter gc, final List<String> heard) {
        gc.setListener(new GameCenter.Listener() {
            @Override
            public void onLeave(Activity a, GameCenter g) {
                heard.add("leave");
            }

            @Override
            public void onPay(Activity a, GameCenter g, int result) {
                heard.add("pay " + result);
            }
        });
    }
}
