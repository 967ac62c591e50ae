/*
 * Checks that the activity's ANALYTICS extension is a UMengAnalytics that reads its app key and
 * channel from UMengConfig.xml in the files dir, turns reportEvent and setProperty JSON messages
 * into UMGameAgent calls, and follows the activity's pause and resume. Each check reads the
 * UMGameAgent log through logs, one call per line, after ShadowLog.clear has dropped earlier
 * lines. Without an app key, or with an empty Extensions list, every message is refused.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.logs;
import static com.velmenex.mobile.TestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The config must be on disk before setup, which takes the activity through create, start and
     * resume, so the extension can read it at start-up; with false nothing is written and the
     * extension has no app key.
     */
    private static ActivityController<MobileActivity> start(boolean withConfig) throws Exception {
        if (withConfig) {
            File dir = RuntimeEnvironment.getApplication().getFilesDir();
            try (FileWriter out = new FileWriter(new File(dir, "UMengConfig.xml"))) {
                out.write("<UMeng><AppKey Value=\"key1\"/><Channel Value=\"store\"/></UMeng>");
            }
        }
        return Robolectric.buildActivity(MobileActivity.class).setup();
    }

    /**
     * Sends one reportEvent message; the returned boolean is what the assertions use to tell an
     * accepted message from a refused one.
     */
    private static boolean event(MobileActivity activity, String json) {
        return activity.getExtensionManager().getExtensionByType("ANALYTICS").sendMessage("reportEvent", json);
    }

    @Test
    public void activityStartsUMengAnalyticsFromItsConfigAndPassesPauseAndResume() throws Exception {
        ActivityController<MobileActivity> controller = start(true);
        Extension analytics = controller.get().getExtensionManager().getExtensionByType("ANALYTICS");
        assertTrue(analytics instanceof UMengAnalytics);
        // Start-up order: key and channel from the file, then init with the package name, then the
        // onResume that setup triggers.
        assertEquals("setAppkey: key1\nsetChannel: store\ninit: com.velmenex.mobile\nonResume\n", logs("UMGameAgent"));
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals("onPause\nonResume\n", logs("UMGameAgent"));
    }

    @Test
    public void messagesReachUMGameAgentWithTheirValues() throws Exception {
        MobileActivity activity = start(true).get();
        ShadowLog.clear();
        assertTrue(event(activity, "{\"event\":\"finishLevelGame\",\"data\":{\"level\":\"3\"}}"));
        assertTrue(event(activity, "{\"event\":\"buy\",\"data\":{\"name\":\"gem\",\"count\":2,\"price\":1.5}}"));
        assertTrue(event(activity, "{\"event\":\"purchase\",\"data\":"
                + "{\"name\":\"gem\",\"count\":2,\"source\":3,\"money\":6,\"price\":60}}"));
        assertTrue(event(activity, "{\"event\":\"purchase\",\"data\":{\"source\":3,\"money\":6,\"price\":60}}"));
        assertTrue(event(activity, "{\"event\":\"boss\",\"data\":{\"hp\":10}}"));
        assertTrue(activity.getExtensionManager().getExtensionByType("ANALYTICS")
                .sendMessage("setProperty", "{\"key\":\"Channel\",\"value\":\"x\"}"));
        // JSON numbers reach pay as doubles, so money 6 prints as 6.0; without name and count, pay
        // gets only money, price and source; an event with no mapping, boss, goes to onEvent with
        // its data as a map.
        assertEquals("finishLevel: 3\nbuy: gem 2 1.5\npay: 6.0 gem 2 60.0 3\npay: 6.0 60.0 3\n"
                + "onEvent: boss {hp=10}\nsetChannel: x\n", logs("UMGameAgent"));
    }

    @Test
    public void withoutAnAppKeyEveryMessageIsRefused() throws Exception {
        ActivityController<MobileActivity> controller = start(false);
        MobileActivity activity = controller.get();
        assertFalse(event(activity, "{\"event\":\"buy\",\"data\":{\"name\":\"gem\"}}"));
        assertFalse(activity.getExtensionManager().getExtensionByType("ANALYTICS")
                .sendMessage("setProperty", "{\"key\":\"Channel\",\"value\":\"x\"}"));
        controller.pause().resume();
        assertEquals("", logs("UMGameAgent"));
    }

    @Test
    public void gameCenterEventsGoToTheAnalyticsExtension() throws Exception {
        GameCenter.Event event = new GameCenter.Event();
        event.event = "reportEvent";
        event.ext1 = "{\"event\":\"startLevelGame\",\"data\":{\"level\":\"7\"}}";
        MobileActivity activity = start(true).get();
        ShadowLog.clear();
        assertTrue(new BaseGameCenter(activity).reportEvent(event));
        assertEquals("startLevel: 7\n", logs("UMGameAgent"));

        // The config file from the first start is still in the files dir, so the refusal below
        // comes from the empty Extensions list and not from a missing key.
        setMetaData("Extensions", "");
        assertFalse(new BaseGameCenter(start(false).get()).reportEvent(event));
    }
}
