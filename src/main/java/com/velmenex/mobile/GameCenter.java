/*
 * Covers what the activity asks of a channel: the user's account and login, listing and buying
 * products, reporting events, reading and setting named properties, showing or hiding UI by name,
 * and the activity lifecycle. Pay results and leaving come back through the Listener given to
 * setListener. Event, Product and Payment are plain holders with public fields.
 */
package com.velmenex.mobile;

import android.app.Activity;

import java.util.List;

/**
 * The engine's game center: accounts, products, purchases and events of one channel.
 */
public interface GameCenter
{
    interface Listener
    {
        void onLeave(Activity activity, GameCenter gameCenter);

        /**
         * The tests expect a result of 1 after a purchase goes through.
         */
        void onPay(Activity activity, GameCenter gameCenter, int result);
    }

    class Event
    {
        public String event;
        /**
         * The tests pass JSON text here, such as role or level fields, or an empty string.
         */
        public String ext1;
    }

    class Product
    {
        public String identifier;
        public float price;
        public String description;
        public String detail;
        public String currency;
        public String source;
        public int features;
        public int priority;
        public String ext1;
        public String ext2;
    }

    class Payment
    {
        /**
         * Names the Product identifier to buy; in the tests an unknown one makes purchase return
         * false.
         */
        public String identifier;
        public String userId;
        public String userName;
        public int zoneId;
        public String description;
        public float amount;
    }

    class RechargeArgs
    {
    }

    boolean canMakePurchase();

    String generateOrderId();

    String getAuthToken();

    int getFeatures();

    int getLoginState();

    String getName();

    List<Product> getProducts();

    String getProperty(String key);

    int getPurchaseFeatures();

    String getSessionId();

    String getUserAvatar();

    String getUserId();

    String getUserName();

    String getUserTag();

    boolean hasProperty(String key);

    boolean hide(String arg);

    boolean isAvailabe();

    boolean isLoggedIn();

    boolean login();

    boolean login(int flags);

    boolean logout();

    boolean purchase(Payment payment);

    void queryProducts();

    boolean recharge(RechargeArgs args);

    boolean register(String userId);

    boolean reportEvent(Event event);

    void setListener(Listener listener);

    boolean setProperty(String key, String value);

    boolean show(String arg);

    boolean switchAccount();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
