/*
 * MainActivity makes the class named by its game center factory name through Class.newInstance and
 * calls create once in onCreate, logging the result's name at once, so create must not return
 * null. This base class is also the default name. DefaultGameCenter is a null object: every query
 * gives false, zero or an empty string, every action fails or does nothing, and no listener is
 * kept, so the activity runs with no channel behind it.
 */
package com.velmenex.mobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the default game center, which does nothing. A subclass named by the activity's factory
 * name makes a channel's game center.
 */
public class GameCenterFactory
{
    /**
     * Subclasses override this and need a public no-argument constructor for MainActivity to make
     * them.
     */
    public GameCenter create(Activity activity)
    {
        return new DefaultGameCenter();
    }

    public static class DefaultGameCenter implements GameCenter
    {
        @Override
        public boolean canMakePurchase() { return false; }

        @Override
        public String generateOrderId() { return ""; }

        @Override
        public String getAuthToken() { return ""; }

        @Override
        public int getFeatures() { return 0; }

        @Override
        public int getLoginState() { return 0; }

        @Override
        public String getName() { return ""; }

        /**
         * A new list on each call, so a caller may change it without affecting later calls.
         */
        @Override
        public List<Product> getProducts() { return new ArrayList<Product>(); }

        /**
         * An empty string rather than null for every key, while hasProperty reports false.
         */
        @Override
        public String getProperty(String key) { return ""; }

        @Override
        public int getPurchaseFeatures() { return 0; }

        @Override
        public String getSessionId() { return ""; }

        @Override
        public String getUserAvatar() { return ""; }

        @Override
        public String getUserId() { return ""; }

        @Override
        public String getUserName() { return ""; }

        @Override
        public String getUserTag() { return ""; }

        @Override
        public boolean hasProperty(String key) { return false; }

        @Override
        public boolean hide(String arg) { return false; }

        @Override
        public boolean isAvailabe() { return false; }

        @Override
        public boolean isLoggedIn() { return false; }

        @Override
        public boolean login() { return false; }

        @Override
        public boolean login(int flags) { return false; }

        @Override
        public boolean logout() { return false; }

        /**
         * Fails without any call to a listener, since setListener keeps none, so no onPay or
         * onLeave ever follows.
         */
        @Override
        public boolean purchase(Payment payment) { return false; }

        @Override
        public void queryProducts() {}

        @Override
        public boolean recharge(RechargeArgs args) { return false; }

        @Override
        public boolean register(String userId) { return false; }

        @Override
        public boolean reportEvent(Event event) { return false; }

        @Override
        public void setListener(Listener listener) {}

        @Override
        public boolean setProperty(String key, String value) { return false; }

        @Override
        public boolean show(String arg) { return false; }

        @Override
        public boolean switchAccount() { return false; }

        @Override
        public void onStart() {}

        @Override
        public void onResume() {}

        @Override
        public void onPause() {}

        @Override
        public void onStop() {}

        @Override
        public void onDestroy() {}
    }
}
