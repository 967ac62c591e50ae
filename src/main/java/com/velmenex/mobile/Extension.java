/*
 * ExtensionManager finds an extension by exact match on getExtensionType and calls its start,
 * resume, pause, stop and destroy methods as the activity passes through those stages.
 */
package com.velmenex.mobile;

/**
 * A part of the activity that the engine reaches by its type, such as "ANALYTICS", through
 * show, hide and sendMessage.
 */
public interface Extension
{
    interface Listener
    {
    }

    String getExtensionType();

    int getFeatures();

    String getName();

    boolean show(String what, String query);

    boolean hide(String what, String query);

    boolean sendMessage(String what, String data);

    void setListener(Listener listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
