/*
 * Robolectric tests set up MobileActivity and expect its game center to be a CKGameCenter. What
 * reaches the SDK and the pay and user parts is checked through the text TestSupport.logs returns
 * for a tag such as CKSDK, CKPay or CKUser. setMetaData is called before the activity that should
 * see the value is set up. The last two tests drive NetworkInfoHelper through Robolectric's Wi-Fi
 * and connectivity shadows without any activity.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.listen;
import static com.velmenex.mobile.TestSupport.logs;
import static com.velmenex.mobile.TestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * ext1 carries the event's JSON text, or an empty string when the event has none.
     */
    private static GameCenter.Event event(String name, String ext1) {
        GameCenter.Event event = new GameCenter.Event();
        event.event = name;
        event.ext1 = ext1;
        return event;
    }

    @Test
    public void startsWithTheCKGameCenterAndForwardsToTheSDK() {
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        MobileActivity activity = controller.get();
        assertTrue(activity.getGameCenter() instanceof CKGameCenter);

        // Reachable because the test shares the package; the -1 expected in the log is
        // Activity.RESULT_OK.
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent("result"));
        controller.newIntent(new Intent("again"));
        // The log must show onPause immediately followed by onResume, so nothing else may be
        // logged under CKSDK between them.
        controller.pause().resume();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The activity must survive the change and pass it on; the 2 expected in the log is
        // ORIENTATION_LANDSCAPE.
        assertFalse(activity.isDestroyed());
        String sdk = logs("CKSDK");
        assertTrue(sdk, sdk.contains("onActivityResult: 7 -1 Intent { act=result }"));
        // Matched without the closing brace, so extra fields in the intent's text still pass.
        assertTrue(sdk, sdk.contains("onNewIntent: Intent { act=again"));
        assertTrue(sdk, sdk.contains("onPause\nonResume\n"));
        assertTrue(sdk, sdk.contains("onConfigurationChanged: 2"));
    }

    @Test
    public void productsComeFromTheLocalConfig() throws Exception {
        // A server that never answers, so a query that starts stays running.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Port 0 above took a free port from the system, and the socket is never accepted from, so
        // a request to this URL connects through the backlog of 5 and then gets no reply.
        setMetaData("CKCfgURL", "http://127.0.0.1:" + silent.getLocalPort() + "/products");
        CKGameCenter assets = (CKGameCenter) Robolectric.setupActivity(MobileActivity.class).getGameCenter();
        // With no TestCKProductCfg.xml yet, the coins products are expected while the query to the
        // silent server is still running.
        assertEquals("coins_60 6.0 60.0 60 coins CNY;coins_300 30.0 300.0 300 coins CNY;", describe(assets.getProducts()));
        assertTrue(assets.isQueryingProducts());

        File test = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TestCKProductCfg.xml");
        // Of the two entries only gem is expected, and its detail 10 comes back as 10.0; with this
        // file present, no query is expected to start.
        Files.write(test.toPath(), ("<Products><Product identifier=\"gem\" price=\"1.5\" detail=\"10\" desc=\"Gem\" currency=\"USD\"/>"
                + "<Product identifier=\"pack\" price=\"9\" detail=\"5\" desc=\"Pack\" currency=\"USD\" paycode=\"P9\" amount=\"5\"/>"
                + "</Products>").getBytes());
        CKGameCenter local = (CKGameCenter) Robolectric.setupActivity(MobileActivity.class).getGameCenter();
        assertEquals("gem 1.5 10.0 Gem USD;", describe(local.getProducts()));
        assertFalse(local.isQueryingProducts());
        silent.close();
    }

    /**
     * Joins identifier, price, detail, description and currency, with a semicolon after each
     * product; price is a float, so 6 prints as 6.0.
     */
    private static String describe(List<GameCenter.Product> products) {
        StringBuilder text = new StringBuilder();
        for (GameCenter.Product p : products) {
            text.append(p.identifier + " " + p.price + " " + p.detail + " " + p.description + " " + p.currency + ";");
        }
        return text.toString();
    }

    @Test
    public void purchaseWithoutOrderURLPaysThroughCKPay() {
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        GameCenter gc = activity.getGameCenter();
        final List<String> heard = new ArrayList<String>();
        listen(gc, heard);
        GameCenter.Payment payment = new GameCenter.Payment();
        payment.identifier = "coins_300";
        assertTrue(gc.purchase(payment));
        // coins_300 is listed at 30.0, and CKPay is expected to get price=3000, a hundred times
        // that, with its description as both name and desc.
        assertTrue(logs("CKPay").contains("productId=coins_300 name=300 coins desc=300 coins price=3000 buyNum=1"));
        // With no order URL set, a pay result of 1 and then a leave are expected, in that order.
        assertEquals("[pay 1, leave]", heard.toString());

        payment.identifier = "unknown";
        assertFalse(gc.purchase(payment));
        // An unknown identifier fails at once and adds nothing, so heard keeps its two entries.
        assertEquals(2, heard.size());
    }

    @Test
    public void eventsReachCKUser() {
        GameCenter gc = Robolectric.setupActivity(MobileActivity.class).getGameCenter();
        assertTrue(gc.reportEvent(event("login", "{\"roleId\":7,\"roleLevel\":3,\"roleName\":\"Ann\",\"zoneId\":\"2\",\"zoneName\":\"East\"}")));
        assertTrue(gc.reportEvent(event("startLevelGame", "{\"level_type\":1,\"level\":\"5\"}")));
        assertTrue(gc.reportEvent(event("finishLevelGame", "{\"level_type\":1,\"level\":\"5\"}")));
        assertTrue(gc.reportEvent(event("failLevelGame", "{\"level\":\"6\"}")));
        assertTrue(gc.reportEvent(event("enterStore", "")));
        assertTrue(gc.reportEvent(event("leaveStore", "")));
        // roleId 7, roleName Ann, roleLevel 3 and zoneName East feed both role calls, with zoneId
        // and serverID expected as 1; failLevelGame has no level_type, so its exitLevel shows 0,
        // and the last field is true for finishing and false for failing.
        assertEquals("sendUserDataToCkServer: 7 Ann\n"
                + "submitExtraData: roleID=7 roleName=Ann roleLevel=3 gameName=Mobile Game zoneId=1 zoneName=East serverID=1 serverName=East\n"
                + "toLevel: 1 5\nexitLevel: 1 5 true\nexitLevel: 0 6 false\ntoStore\nexitStore\n", logs("CKUser"));

        // Text that is not JSON, and an event name not handled, make reportEvent return false.
        assertFalse(gc.reportEvent(event("login", "not json")));
        assertFalse(gc.reportEvent(event("startLevelGame", "not json")));
        assertFalse(gc.reportEvent(event("unknown", "{}")));
    }

    @Test
    public void showExitAsksAndFinishesAndMoreGamesReachesTheSDK() {
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        GameCenter gc = activity.getGameCenter();
        assertTrue(gc.show("Exit"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is expected only once the main looper runs its pending tasks, so the
        // looper is idled before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        assertTrue(gc.show("MoreGames"));
        assertTrue(logs("CKSDK").contains("moreGame"));
        assertFalse(gc.show("Other"));
    }

    @Test
    public void propertiesComeFromTheAppSettings() {
        setMetaData("CK_CHANNELNO", "2001");
        setMetaData("CK_CHANNELNAME", "store");
        setMetaData("CK_CHANNELID", "77");
        setMetaData("CK_CARRIER", "cm");
        setMetaData("CK_GAMECFG", "{\"gift\":true}");
        GameCenter gc = Robolectric.setupActivity(MobileActivity.class).getGameCenter();
        assertEquals("2001", gc.getProperty("Channel"));
        assertEquals("store", gc.getProperty("CKChannelName"));
        assertEquals("77", gc.getProperty("CKChannelId"));
        assertEquals("cm", gc.getProperty("CKCarrier"));
        assertEquals("{\"gift\":true}", gc.getProperty("CKCustomConfig"));
        // TestMode is set in no meta-data and is expected to read "false"; after "TRUE" is set it
        // reads back as "true", so the value is not stored as given.
        assertEquals("false", gc.getProperty("TestMode"));
        assertTrue(gc.setProperty("TestMode", "TRUE"));
        assertEquals("true", gc.getProperty("TestMode"));
    }

    @Test
    public void ipAddressIsTheWifiAddressInTwelveDigits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("192168001005", NetworkInfoHelper.getIpAddress(context));
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's connectivity shadow starts with an active network; once it is cleared,
        // isOnline must report false.
        assertTrue(NetworkInfoHelper.isOnline(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkInfoHelper.isOnline(context));
    }
}
