/*
 * Checks CKGameCenter against local GameServer instances: the product list fetched from the
 * CKCfgURL or CKTestCfgURL meta-data, and purchases that first send an order to the OrderURL and
 * then pay. Servers are built unstarted so a test decides when a reply may arrive, are kept in
 * servers and stopped after each test, and record their last request per path for the assertions.
 * listen feeds the game center's events into events, and waitFor polls until a condition holds.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.listen;
import static com.velmenex.mobile.TestSupport.logs;
import static com.velmenex.mobile.TestSupport.setMetaData;
import static com.velmenex.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<GameServer> servers = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @After
    public void stopServers() {
        for (GameServer s : servers) s.stop();
    }

    /** Not started; its /products sends product id (500 if null). */
    private GameServer server(String id) throws Exception {
        return serverOf(id == null ? null : "<Product identifier=\"" + id + "\" price=\"1\" detail=\"10\"/>");
    }

    /** Not started; its /products sends the given Product elements (500 if null). */
    private GameServer serverOf(String products) throws Exception {
        // Each server gets its own file, numbered by how many servers exist so far, so two servers
        // in one test never share a product list; with null the file is never written.
        File file = new File(tmp.getRoot(), "p" + servers.size() + ".xml");
        if (products != null) {
            Files.write(file.toPath(), ("<Products>" + products + "</Products>").getBytes("UTF-8"));
        }
        GameServer s = new GameServer(0, file);
        servers.add(s);
        return s;
    }

    private static String url(GameServer s, String path) {
        return "http://127.0.0.1:" + s.getPort() + path;
    }

    /**
     * Started and stopped at once, so its URL names a port with nothing listening, for an order
     * request that fails to connect.
     */
    private String deadOrderUrl() throws Exception {
        GameServer s = server(null);
        s.start();
        s.stop();
        return url(s, "/order");
    }

    private static List<String> ids(GameCenter gc) {
        List<String> ids = new ArrayList<>();
        for (GameCenter.Product p : gc.getProducts()) ids.add(p.identifier);
        return ids;
    }

    /**
     * Waits a fixed time instead of for a condition, giving a late reply the chance to arrive so
     * the assertion after it proves the reply was ignored.
     */
    private static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * listen is attached only after setup, so events holds only what happens from this point on.
     */
    private CKGameCenter center(Activity activity) {
        CKGameCenter gc = (CKGameCenter) ((MainActivity) activity).getGameCenter();
        listen(gc, events);
        return gc;
    }

    private static GameCenter.Payment coins60() {
        GameCenter.Payment p = new GameCenter.Payment();
        p.identifier = "coins_60";
        p.userId = "u7";
        p.zoneId = 3;
        p.amount = 1;
        return p;
    }

    @Test
    public void productListComesFromTheServerWithTheAppsDetails() throws Exception {
        GameServer s = server("gems_10");
        s.start();
        setMetaData("CKCfgURL", url(s, "/products"));
        setMetaData("CK_CHANNELNO", "2001");
        CKGameCenter gc = center(Robolectric.setupActivity(MobileActivity.class));
        waitFor(() -> !gc.isQueryingProductCfg());
        assertEquals(Arrays.asList("gems_10"), ids(gc));
        // The product request must name the app by its package, its version, the channel from
        // CK_CHANNELNO and the game center class.
        Map<String, String> req = s.lastRequest("/products");
        assertEquals("com.velmenex.mobile", req.get("app_name"));
        assertEquals("1", req.get("version"));
        assertEquals("2001", req.get("channel"));
        assertEquals("CKGameCenter", req.get("name"));
    }

    @Test
    public void testModeCancelsTheRunningRequestAndAsksTheTestURL() throws Exception {
        GameServer live = server("gems_10");
        GameServer test = server("gems_99");
        test.start();
        setMetaData("CKCfgURL", url(live, "/products"));
        setMetaData("CKTestCfgURL", url(test, "/products"));
        CKGameCenter gc = center(Robolectric.setupActivity(MobileActivity.class));
        // The live server is not started yet, so its request is still pending when TestMode
        // switches to the test URL.
        assertTrue(gc.isQueryingProductCfg());
        assertTrue(gc.setProperty("TestMode", "true"));
        waitFor(() -> !gc.isQueryingProductCfg());
        assertEquals(Arrays.asList("gems_99"), ids(gc));
        // The first request's reply, once it comes, must be dropped.
        live.start();
        // Waiting for the live server to log the request shows the first query did get through, so
        // the unchanged list below proves its answer is dropped rather than lost.
        waitFor(() -> live.lastRequest("/products") != null);
        settle(500);
        assertEquals(Arrays.asList("gems_99"), ids(gc));
    }

    @Test
    public void productWithoutAPriceIsSkippedAndTheRestLoad() throws Exception {
        GameServer s = serverOf("<Product identifier=\"gems_5\" detail=\"5\"/>"
                + "<Product identifier=\"gems_10\" price=\"1\" detail=\"10\"/>");
        s.start();
        setMetaData("CKCfgURL", url(s, "/products"));
        CKGameCenter gc = center(Robolectric.setupActivity(MobileActivity.class));
        waitFor(() -> !gc.isQueryingProductCfg());
        assertEquals(Arrays.asList("gems_10"), ids(gc));
    }

    @Test
    public void failingProductServerLeavesTheLocalList() throws Exception {
        GameServer s = server(null);
        s.start();
        setMetaData("CKCfgURL", url(s, "/products"));
        CKGameCenter gc = center(Robolectric.setupActivity(MobileActivity.class));
        waitFor(() -> s.lastRequest("/products") != null && !gc.isQueryingProductCfg());
        // The server answers with an error, so the list keeps the two products the app starts
        // with.
        assertEquals(Arrays.asList("coins_60", "coins_300"), ids(gc));
    }

    @Test
    public void purchaseOrdersFromTheConfigFileURLThenPays() throws Exception {
        GameServer s = server(null);
        s.start();
        // CKConfig.xml's OrderURL wins over the meta-data's.
        setMetaData("CKOrderURL", deadOrderUrl());
        // Written before setup so the game center reads it at start-up; had the meta-data URL been
        // used instead, s would record no /order request.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "CKConfig.xml").toPath(),
                ("<Config><OrderURL Value=\"" + url(s, "/order") + "\"/></Config>").getBytes("UTF-8"));
        CKGameCenter gc = center(Robolectric.setupActivity(MobileActivity.class));
        assertTrue(gc.purchase(coins60()));
        Dialog hud = ShadowDialog.getLatestDialog();
        // The progress HUD is the latest dialog and stays up while the order request runs; it is
        // gone once both events have arrived.
        assertTrue(hud instanceof ProgressHUD && hud.isShowing());
        waitFor(() -> events.size() == 2);
        assertFalse(hud.isShowing());
        Map<String, String> req = s.lastRequest("/order");
        // The order id is 20 characters long, and data is Base64 of a JSON object with the product
        // id, user id and zone id from the payment.
        assertEquals(20, req.get("order_id").length());
        assertEquals("coins_60", req.get("service_id"));
        assertEquals("6.0", req.get("price"));
        assertEquals("1", req.get("quantity"));
        assertEquals("u7", req.get("user_id"));
        assertEquals("{\"id\":\"coins_60\",\"uid\":\"u7\",\"zid\":3}",
                new String(Base64.getDecoder().decode(req.get("data")), "UTF-8"));
        // Only after a successful order does the pay SDK log its call, with the price as 600 where
        // the order request showed 6.0.
        assertTrue(logs("CKPay").matches("pay: productId=coins_60 .* price=600 .*\n"));
        assertEquals(Arrays.asList("pay 1", "leave"), events);
    }

    @Test
    public void orderServerDownReportsUnpaidThenLeaves() throws Exception {
        setMetaData("CKOrderURL", deadOrderUrl());
        CKGameCenter gc = center(Robolectric.setupActivity(MobileActivity.class));
        assertTrue(gc.purchase(coins60()));
        Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("pay 1", "leave"), events);
        assertFalse(hud.isShowing());
        // The failed order never reaches the pay SDK, so CKPay logs nothing, yet the listener
        // still sees the same two events.
        assertEquals("", logs("CKPay"));
    }

    @Test
    public void destroyWhileOrderingCancelsTheOrder() throws Exception {
        GameServer s = server(null);
        // This server is not started before destroy, so the order request is still waiting with
        // the HUD up.
        setMetaData("CKOrderURL", url(s, "/order"));
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        CKGameCenter gc = center(controller.get());
        assertTrue(gc.purchase(coins60()));
        Dialog hud = ShadowDialog.getLatestDialog();
        // Destroying the activity must dismiss the HUD and cancel the order: the reply that
        // arrives after s starts may produce no event and no pay call.
        controller.pause().stop().destroy();
        assertFalse(hud.isShowing());
        s.start(); // the reply comes only now
        waitFor(() -> s.lastRequest("/order") != null);
        settle(500);
        assertEquals("[]", events.toString());
        assertEquals("", logs("CKPay"));
    }
}
