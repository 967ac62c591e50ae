/*
 * Holds the application's startup work: it instantiates event listeners named in app metadata,
 * loads native libraries named there, builds a notification manager through a factory class chosen
 * by name, and installs a crash-report sender that writes reports to files. The owning application
 * calls it in order: onAttachedToBaseContext creates listeners and tells them, onPrecreate sets up
 * crash reporting and HttpDns, onCreate loads modules, creates the manager and notifies listeners,
 * and onTerminate notifies them again. The listener list and loaded-module set below are only ever
 * added to.
 */
package com.velmenex.mobile;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velmenex.httpdns.HttpDns;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class MainApplicationHelper implements IMainApplication
{
    private static final String TAG = "MainApplicationHelper";

    private Application mApp;
    private Listener mListener;
    private NotificationManager mNotificationManager = null;
    /**
     * Defaults to the base factory class; setNotificationManagerFactoryName has an effect only if
     * it runs before createNotificationManager, because the manager is built once and cached.
     */
    private String mNotificationManagerFactoryName =
            NotificationManagerFactory.class.getName();

    private ArrayList<ApplicationEventListener> mAppEventListeners = new
            ArrayList<ApplicationEventListener>();

    /**
     * Holds requested names, not resolved paths, and gets a name only after System.load returns,
     * so a load that failed or found no file can be tried again.
     */
    private Set<String> mLoadedModules = new HashSet<String>();

    public MainApplicationHelper(Application app, Listener l)
    {
        mApp = app;
        mListener = l;
    }

    /**
     * Checks each directory in turn for the name as given, then for its platform library form from
     * System.mapLibraryName (on Android "foo" becomes "libfoo.so"); the first existing file wins.
     * If no directory has it, nothing is loaded and nothing is logged.
     */
    private void LoadNativeModule(String[] dirs, String name)
    {
        if (!mLoadedModules.contains(name)) {
            // Query the list to find out if we have the module.
            String filepath = null;
            for (String dir : dirs) {
                File file = new File(dir, name);
                if (file.exists()) {
                    filepath = file.getPath();
                    break;
                } else {
                    file = new File(dir, System.mapLibraryName(name));
                    if (file.exists()) {
                        filepath = file.getPath();
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(filepath)) {
                Log.i(TAG, "Loading " + filepath);
                System.load(filepath);
                mLoadedModules.add(name);
            }
        } else {
            Log.i(TAG, "The module " + name + " is already loaded!");
        }
    }

    @Override
    public void LoadNativeModule(String name)
    {
        // Searches the app's own native library directory first, then package-named folders under
        // the system and vendor library trees.
        LoadNativeModule(new String[] {
                        mApp.getApplicationInfo().nativeLibraryDir,
                        "/system/lib/" + getPackageName(),
                        "/vendor/lib/" + getPackageName()
                }, name);
    }

    public void createApplicationEventListeners()
    {
        // Reads a semicolon-separated list of class names, each needing a public no-argument
        // constructor. A class that can't be found, built or cast is printed and skipped, and the
        // order of the list becomes the dispatch order.
        String config = MetadataHelper.getAppMetaData(mApp, "EventListeners", "");
        if (!TextUtils.isEmpty(config)) {
            String[] listeners = config.split(";");
            for (String listener : listeners) {
                ApplicationEventListener l = null;
                try {
                    Class clazz = Class.forName(listener);
                    l = (ApplicationEventListener) clazz.newInstance();
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                if (l != null)
                    mAppEventListeners.add(l);
            }
        }
    }

    @Override
    public NotificationManager createNotificationManager()
    {
        // The manager is built once; failures return null without caching, so a later call tries
        // again.
        if (mNotificationManager != null)
            return mNotificationManager;

        Class clazz;
        try {
            clazz = Class.forName(mNotificationManagerFactoryName);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        NotificationManagerFactory factory;
        try {
            factory = (NotificationManagerFactory) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // The field is set before onNotificationManagerCreated so the listener can already read it
        // through getNotificationManager.
        mNotificationManager = factory.create(mApp);
        Log.i(TAG, "NotificationManager: " + mNotificationManager.getName());

        onNotificationManagerCreated();
        return mNotificationManager;
    }

    protected void dispatchOnAttachedToBaseContextEventToListener(Context base)
    {
        // Listeners run in registration order; an exception from one stops the rest and reaches
        // the caller.
        for (ApplicationEventListener l : mAppEventListeners) {
            Log.i(TAG, "Running event handler: " + l.getClass().getName());
            l.onAttachedToBaseContext(mApp, base);
        }
    }

    protected void dispatchOnCreateEventToListener()
    {
        for (ApplicationEventListener l : mAppEventListeners) {
            Log.i(TAG, "Running event handler: " + l.getClass().getName());
            l.onCreate(mApp);
        }
    }

    protected void dispatchOnTerminateEventToListener()
    {
        for (ApplicationEventListener l : mAppEventListeners) {
            Log.i(TAG, "Running event handler: " + l.getClass().getName());
            l.onTerminate(mApp);
        }
    }

    public Listener getListener() {
        return mListener;
    }

    @Override
    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    @Override
    public String getNotificationManagerFactoryName() {
        return mNotificationManagerFactoryName;
    }

    public String getPackageName() {
        return mApp.getPackageName();
    }

    @Override
    public boolean hasNotificationManager() {
        return mNotificationManager != null;
    }

    public void loadNativeModules()
    {
        // Module names come from the "Modules" metadata entry; an empty or missing entry loads
        // nothing.
        String names = MetadataHelper.getAppMetaData(mApp, "Modules", "");
        if (!TextUtils.isEmpty(names))
            loadNativeModules(names);
    }

    public void loadNativeModules(String names)
    {
        String[] dirs = new String[] {
                mApp.getApplicationInfo().nativeLibraryDir,
                "/system/lib/" + getPackageName(),
                "/vendor/lib/" + getPackageName()
        };

        // For example "a;b" loads a and then b; a name already in mLoadedModules is skipped with a
        // log line.
        String[] libs = names.split(";");
        for (String lib : libs)
        {
            LoadNativeModule(dirs, lib);
        }
    }

    @Override
    public void onAttachedToBaseContext(Context base)
    {
        Log.i(TAG, "onAttachedToBaseContext()");
        // Listeners are created here, at the earliest lifecycle step, so they receive this event
        // and every later one.
        createApplicationEventListeners();
        dispatchOnAttachedToBaseContextEventToListener(base);
    }

    @Override
    public void onCreate()
    {
        Log.i(TAG, "onCreate()");

        // Run time module loading.
        loadNativeModules();

        // Create the NotificationManager object.
        createNotificationManager();

        // Listeners hear onCreate last, after native modules are loaded and the notification
        // manager has been attempted.
        dispatchOnCreateEventToListener();
    }

    public void onNotificationManagerCreated()
    {
        if (mListener != null) {
            mListener.onNotificationManagerCreated();
        }
    }

    @Override
    public void onPrecreate()
    {
        // Must initialize ACRA before super.onCreate()!
        ACRA.init(mApp);
        // Crash reports go to CrashLogSender, which writes each report to a local file.
        CrashLogSender sender = new CrashLogSender();
        ACRA.getErrorReporter().setReportSender(sender);

        // Init HttpDns.
        HttpDns.getInstance().init(mApp);
    }

    @Override
    public void onTerminate()
    {
        // Only the listeners are told; loaded modules and the notification manager stay as they
        // are.
        dispatchOnTerminateEventToListener();
    }

    @Override
    public void setNotificationManagerFactoryName(String name) {
        mNotificationManagerFactoryName = name;
    }

    /*
     * Writes ACRA crash reports to a local log file.
     */
    public class CrashLogSender implements ReportSender
    {
        /**
         * Keeps only the configured report fields, or ACRA's default set when none are configured,
         * keyed by the field's name; a field absent from the report maps to null. The HashMap
         * leaves the line order in the file unspecified.
         */
        private Map<String, String> remap(Map<ReportField, String> report)
        {
            ReportField[] fields = ACRA.getConfig().customReportContent();
            if (fields.length == 0)
                fields = ACRAConstants.DEFAULT_REPORT_FIELDS;

            Map<String, String> finalReport = new HashMap<String,
                    String>(report.size());
            for (ReportField field : fields) {
                finalReport.put(field.toString(), report.get(field));
            }
            return finalReport;
        }

        @Override
        public void send(CrashReportData errorContent)
                throws ReportSenderException
        {
            Log.i(getPackageName(), "Saving crash report.");

            // If the external storage is available, we always save the logs
            // to the external storage.
            File root = mApp.getExternalFilesDir(null);
            // Falls back to internal storage when external storage is unavailable; if both are
            // null the report is dropped.
            if (root == null) root = mApp.getFilesDir();
            if (root != null) {
                File dir = new File(root, "CrashLog");
                // The result of mkdirs is not checked; if the folder can't be made, opening the
                // writer fails and the method returns.
                dir.mkdirs();

                Map<String, String> report = remap(errorContent);

                Date now = new Date();
                SimpleDateFormat formatter = new
                        SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                        Locale.ENGLISH);
                // Names have one-second resolution, so two reports in the same second share a file
                // and FileWriter's truncation keeps only the later one.
                File file = new File(dir, formatter.format(now) + ".log");

                Log.i(getPackageName(), "Crash report: " + file.getName());

                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(file));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Writes one "FIELD: value" line per entry; the first write error ends the loop,
                // but flush and close are still tried and their errors ignored.
                for (String key : report.keySet()) {
                    try {
                        writer.write(key + ": " + report.get(key));
                        writer.newLine();
                    }
                    catch (IOException e) {
                        break;
                    }
                }
                try {
                    writer.flush();
                }
                catch (IOException e){}

                try {
                    writer.close();
                }
                catch (IOException e){}
            }
        }
    }

}
