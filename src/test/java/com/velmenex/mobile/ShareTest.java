/*
 * Checks the activity's share manager: each share call returns an id, starts a chooser around an
 * ACTION_SEND intent built from the given text, title, URL and image, and later reports completion
 * or error for that id through the listener on the main thread. Title and title URL fall back to
 * the ShareSDKTitle and ShareSDKTitleURL meta-data when the share itself gives none. The WeChat
 * entry activity's show and get requests are checked as well.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * With true, a Sharer activity is registered for ACTION_SEND with any data type, giving the
     * chooser a target; with false nothing can take the send, which the error test relies on.
     */
    private MobileActivity start(boolean withSharer) throws Exception {
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        if (withSharer) {
            ComponentName sharer = new ComponentName(activity.getPackageName(), "Sharer");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sharer);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        }
        activity.getShareManager().setListener(new ShareManager.Listener() {
            public void onShareCancel(Activity a, ShareManager m, int id) {
                calls.add("cancel " + id);
            }

            public void onShareComplete(Activity a, ShareManager m, int id) {
                // Completion must be delivered on the main thread, whatever thread the share
                // itself ran on.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                calls.add("complete " + id);
            }

            public void onShareError(Activity a, ShareManager m, int id) {
                calls.add("error " + id);
            }
        });
        return activity;
    }

    /**
     * Takes the next started activity, which must be the chooser, and unwraps the ACTION_SEND
     * intent it carries in EXTRA_INTENT.
     */
    private static Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void activitySharesThroughShareSDKUnderTheAppLabel() throws Exception {
        MobileActivity activity = start(true);
        assertTrue(activity.getShareManager() instanceof ShareSDKShareManager);
        activity.getShareManager().share("hello", "");
        // Even with empty text and no image, the site extra carries the app_name string resource.
        assertEquals(activity.getString(R.string.app_name), sent(activity).getStringExtra("site"));
    }

    @Test
    public void eachShareStartsTheChooserWithWhatWasGivenAndCompletesWithItsId() throws Exception {
        setMetaData("ShareSDKTitle", "Meta title");
        setMetaData("ShareSDKTitleURL", "http://meta");
        MobileActivity activity = start(true);
        ShareManager manager = activity.getShareManager();

        ShareManager.Post post = new ShareManager.Post();
        post.title = "Post title";
        post.titleURL = "http://post";
        post.content = "post text";
        int postId = manager.share(post);
        Intent send = sent(activity);
        // Values set on the post win over the meta-data title and URL.
        assertEquals("Post title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://post", send.getStringExtra("titleUrl"));
        assertEquals("post text", send.getStringExtra(Intent.EXTRA_TEXT));

        int bitmapId = manager.share("bitmap text", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        send = sent(activity);
        assertEquals("Meta title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("bitmap text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        int pathId = manager.share("path text", "/sdcard/shot.png");
        send = sent(activity);
        assertEquals("http://meta", send.getStringExtra("titleUrl"));
        assertEquals("path text", send.getStringExtra(Intent.EXTRA_TEXT));
        // A path goes out as a file Uri of that exact path, and the title URL falls back to
        // ShareSDKTitleURL.
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        assertNotEquals(postId, bitmapId);
        assertNotEquals(bitmapId, pathId);
        // No callback has run yet: completions are posted to the main looper, and idling it
        // delivers them in share order.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete " + postId, "complete " + bitmapId, "complete " + pathId), calls);
    }

    @Test
    public void shareNoActivityTakesReportsAnErrorWithItsId() throws Exception {
        MobileActivity activity = start(false);
        int id = activity.getShareManager().share("hello", "");
        // The error also arrives only after the main looper runs, and no chooser is started at
        // all.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error " + id), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatRequestShowsItsInfoOrOpensTheApp() {
        // A show request toasts its extra info; a get request instead starts MobileActivity.
        Intent show = new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, "show")
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "level=3");
        Robolectric.buildActivity(WXEntryActivity.class, show).create();
        assertEquals("level=3", ShadowToast.getTextOfLatestToast());

        Intent get = new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, "get");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, get).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), started.getComponent().getClassName());
    }
}
