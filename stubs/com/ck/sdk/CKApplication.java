// Stand-in for the CK channel SDK's CKApplication, which cannot be had here. Its application set-up
// belongs to the SDK, so this is a plain Application.
package com.ck.sdk;

import android.app.Application;

public class CKApplication extends Application {
}
