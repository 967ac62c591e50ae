/*
 * Checks MainApplication and MobileApplication start-up: listeners named in the EventListeners
 * meta-data, native modules from the Modules meta-data, the notification manager made from a
 * factory name, and crash reports written to a CrashLog folder. Applications are built through
 * Instrumentation.newApplication so their base context is attached as on a device, and they read
 * whatever meta-data setMetaData has set beforehand.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.logs;
import static com.velmenex.mobile.TestSupport.setMetaData;
import static com.velmenex.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * Shared by every listener instance, because the application creates the listeners itself from
     * their class names; the listener test clears it before each application.
     */
    static final List<String> EVENTS = new ArrayList<String>();

    /**
     * Public, static and with a default constructor because it is named in meta-data by class
     * name; every callback records the listener's name and the phase.
     */
    public static class First implements ApplicationEventListener {
        String name() {
            return "first";
        }

        @Override
        public void onAttachedToBaseContext(Application app, Context base) {
            EVENTS.add(name() + " attach");
        }

        @Override
        public void onCreate(Application app) {
            EVENTS.add(name() + " create");
        }

        @Override
        public void onTerminate(Application app) {
            EVENTS.add(name() + " terminate");
        }
    }

    public static class Second extends First {
        @Override
        String name() {
            return "second";
        }
    }

    public static class CountingApplication extends MainApplication {
        /**
         * Counts onNotificationManagerCreated calls, to prove a manager is announced only once.
         */
        int told;

        @Override
        public void onNotificationManagerCreated() {
            told++;
        }
    }

    /** Makes an Application of type the way Android does, reading the meta-data as set now. */
    private static <T extends Application> T newApp(Class<T> type) throws Exception {
        // newApplication also attaches the base context, which is what fires the listeners' attach
        // callbacks before onCreate is called.
        return type.cast(Instrumentation.newApplication(type, RuntimeEnvironment.getApplication().getBaseContext()));
    }

    @Test
    public void eventListenersGetStartUpAndShutDownInListOrder() throws Exception {
        // The unknown class in the middle is skipped and the other two keep their list order; each
        // phase reaches every listener before the next phase starts.
        setMetaData("EventListeners", First.class.getName() + ";no.such.Listener;" + Second.class.getName());
        for (Class<? extends Application> type : Arrays.asList(MobileApplication.class, MainApplication.class)) {
            EVENTS.clear();
            Application app = newApp(type);
            app.onCreate();
            app.onTerminate();
            assertEquals(type.getName(), Arrays.asList("first attach", "second attach", "first create",
                    "second create", "first terminate", "second terminate"), EVENTS);
        }
    }

    @Test
    public void nativeModulesLoadOnceFromTheNativeLibraryDir() throws Exception {
        Application base = RuntimeEnvironment.getApplication();
        File dir = new File(base.getDataDir(), "native");
        File marks = new File(dir, "marks");
        compile(new File(dir, "libgame.so"), marks, "game");
        compile(new File(dir, "audio"), marks, "audio");
        // Both the running app's ApplicationInfo and the copy the package manager returns point at
        // dir, so the module lookup finds the built libraries.
        base.getApplicationInfo().nativeLibraryDir = dir.getPath();
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                .applicationInfo.nativeLibraryDir = dir.getPath();
        // game is found as libgame.so, while missing has no file and is skipped during onCreate
        // without an exception.
        setMetaData("Modules", "game;missing");

        MobileApplication app = newApp(MobileApplication.class);
        app.onCreate();
        assertEquals("game\n", new String(Files.readAllBytes(marks.toPath())));

        // audio is a bare file name, game is already loaded and only logs a message, and missing
        // again loads nothing, so marks gains just audio.
        app.LoadNativeModule("audio");
        app.LoadNativeModule("game");
        app.LoadNativeModule("missing");
        assertEquals("game\naudio\n", new String(Files.readAllBytes(marks.toPath())));
        assertTrue(logs("MainApplicationHelper").contains("The module game is already loaded!"));
    }

    /** Builds a library that appends its name to marks when it is loaded. */
    private static void compile(File out, File marks, String name) throws Exception {
        // Needs gcc on the host; the constructor runs when the library is loaded, and since marks
        // is opened for append, its lines record the load order.
        out.getParentFile().mkdirs();
        File source = new File(out.getParentFile(), name + ".c");
        Files.write(source.toPath(), ("#include <stdio.h>\n__attribute__((constructor)) static void loaded(void) {"
                + " FILE *f = fopen(\"" + marks + "\", \"a\"); fputs(\"" + name + "\\n\", f); fclose(f); }\n").getBytes());
        // inheritIO sends compiler messages to the test output, and a non-zero exit fails the test
        // here rather than at load time.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", out.getPath(), source.getPath())
                .inheritIO().start();
        assertEquals(0, gcc.waitFor());
    }

    @Test
    public void notificationManagerIsMadeOnceFromTheFactoryName() throws Exception {
        // A second createNotificationManager must not announce again, so told stays 1.
        CountingApplication app = newApp(CountingApplication.class);
        app.onCreate();
        assertEquals("Default", app.getNotificationManager().getName());
        app.createNotificationManager();
        assertEquals(1, app.told);

        // An unknown factory name leaves no manager and no announcement; after a valid name, the
        // first successful creation is the only one counted.
        CountingApplication unknown = newApp(CountingApplication.class);
        unknown.setNotificationManagerFactoryName("no.such.Factory");
        unknown.onCreate();
        assertFalse(unknown.hasNotificationManager());
        unknown.setNotificationManagerFactoryName(NotificationManagerFactory.class.getName());
        assertNotNull(unknown.createNotificationManager());
        assertEquals(1, unknown.told);
    }

    @Test
    public void crashesAreWrittenToCrashLogOneFieldPerLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External files dir when there is one, otherwise the internal files dir.
        File root = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        final File dir = new File(root, "CrashLog");
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
        // The report may not be written yet when handleException returns, so wait for exactly one
        // file whose text already holds PACKAGE_NAME.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1
                && new String(Files.readAllBytes(dir.listFiles()[0].toPath())).contains("PACKAGE_NAME"));

        File log = dir.listFiles()[0];
        // Four digits followed by five groups of a hyphen and two digits, then .log.
        assertTrue(log.getName().matches("\\d{4}(-\\d\\d){5}\\.log"));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("PACKAGE_NAME: com.velmenex.mobile\n"));
        assertTrue(text.contains("STACK_TRACE: java.lang.IllegalStateException: boom\n"));
    }
}
