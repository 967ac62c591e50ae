/*
 * Forwards game analytics to UMeng's UMGameAgent, driven by JSON messages. The constructor reads
 * an app key from UMENG_APPKEY metadata, and an AppKey and Channel in the UMengConfig.xml asset
 * can override or add to it. The agent is initialized only when a key results, and that outcome
 * gates session reporting in onPause and onResume and all message handling. sendMessage dispatches
 * to reportEvent, which maps named events to specific agent calls or to a generic custom event,
 * and to setProperty, which can change the channel.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UMengAnalytics extends BaseExtension implements
        AnalyticsExtension {
    private static final String TAG = "UMengAnalytics";
    private Context mContext;
    /**
     * True only once the agent has been initialized with a non-empty app key; nothing here resets
     * it.
     */
    private boolean mInited = false;
    private String mAppKey = "";
    /**
     * Empty means no channel is passed to AnalyticsConfig at startup.
     */
    private String mChannel = "";

    public UMengAnalytics(Context context) {
        Log.i(TAG, "Initializing the UMengAnalytics");

        mContext = context;
        mAppKey = MetadataHelper.getAppMetaData(mContext, "UMENG_APPKEY", "");
        // Runs after the metadata lookup so that an AppKey in the XML, when present, replaces the
        // metadata value.
        loadAppConfig();

        // With no key from either source the agent is never initialized and every message is
        // ignored.
        if (!TextUtils.isEmpty(mAppKey)) {
            AnalyticsConfig.setAppkey(mAppKey);
            if (!TextUtils.isEmpty(mChannel)) {
                AnalyticsConfig.setChannel(mChannel);
            }
            UMGameAgent.init(mContext);

            mInited = true;
        }
    }

    /**
     * Returns the Value attribute of the first element with this tag name anywhere in the
     * document. If there is no such element, or it lacks the attribute, defaultValue is returned.
     * For example, <Channel Value="store"/> yields "store".
     */
    private String getValue(Document doc, String name, String defaultValue) {
        String value = defaultValue;
        NodeList nodes = doc.getElementsByTagName(name);
        if (nodes != null && nodes.getLength() != 0) {
            Element node = (Element) nodes.item(0);
            if (node.hasAttribute("Value")) {
                value = node.getAttribute("Value");
            }
        }
        return value;
    }

    private void loadAppConfig() {
        Pair<String, Document> res = AssetLoader.loadXMLDocumentWithOrigin(
                "UMengConfig.xml", mContext);
        // A null result or document leaves the metadata key in place and the channel empty.
        if (res != null && res.second != null) {
            Document doc = res.second;
            mAppKey = getValue(doc, "AppKey", mAppKey);
            mChannel = getValue(doc, "Channel", "");
        }
    }

    /**
     * Expects a JSON object with a string "event" and an object "data". Every branch, logout
     * included, requires "data" to be an object, and without it the method returns false. Names
     * not listed below become custom events. Empty, unparsable or unnamed input also returns
     * false.
     */
    private boolean reportEvent(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        String eventName = root.optString("event");
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }

        JSONObject eventParams = root.optJSONObject("data");

        // Level events default to level "1"; for example,
        // {"event":"finishLevelGame","data":{"level":"3"}} calls finishLevel("3").
        if (eventName.equals("startLevelGame") && eventParams != null) {
            UMGameAgent.startLevel(eventParams.optString("level", "1"));
            return true;
        } else if (eventName.equals("finishLevelGame") && eventParams != null) {
            UMGameAgent.finishLevel(eventParams.optString("level", "1"));
            return true;
        } else if (eventName.equals("failLevelGame") && eventParams != null) {
            UMGameAgent.failLevel(eventParams.optString("level", "1"));
            return true;
        } else if (eventName.equals("buy") && eventParams != null) {
            UMGameAgent.buy(eventParams.optString("name", ""),
                    eventParams.optInt("count", 1),
                    eventParams.optDouble("price", 0));
            return true;
        } else if (eventName.equals("consume") && eventParams != null) {
            UMGameAgent.use(eventParams.optString("name", ""),
                    eventParams.optInt("count", 1),
                    eventParams.optDouble("price", 0));
            return true;
        } else if (eventName.equals("purchase") && eventParams != null) {
            // "money" is the virtual currency amount and "price" the real one; "source" defaults
            // to 1. Without an item name, the pay overload that takes no item and count is used.
            String itemId = eventParams.optString("name", "");
            int amount = eventParams.optInt("count", 1);
            int channelId = eventParams.optInt("source", 1);
            double virtualCurrencyAmount = eventParams.optDouble("money", 0);
            double currencyAmount = eventParams.optDouble("price", 0);
            if (!TextUtils.isEmpty(itemId)) {
                UMGameAgent.pay(virtualCurrencyAmount, itemId, amount,
                        currencyAmount, channelId);
            } else {
                UMGameAgent.pay(virtualCurrencyAmount, currencyAmount,
                        channelId);
            }
            return true;
        } else if (eventName.equals("bonus") && eventParams != null) {
            // Unlike buy and consume, the count here defaults to 0, not 1.
            int bonusSource = eventParams.optInt("trigger", 1);
            UMGameAgent.bonus(eventParams.optString("itemId", ""),
                    eventParams.optInt("count", 0),
                    eventParams.optDouble("price", 0), bonusSource);
            return true;
        } else if (eventName.equals("login") && eventParams != null) {
            String roleId = eventParams.optString("roleId", "");
            UMGameAgent.onProfileSignIn(roleId);
            return true;
        } else if (eventName.equals("logout") && eventParams != null) {
            UMGameAgent.onProfileSignOff();
            return true;
        } else if (!TextUtils.isEmpty(eventName) && eventParams != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            JSONArray names = eventParams.names();
            if (names != null) {
                for (int i = 0; i < names.length(); ++i) {
                    try {
                        String key = (String)names.get(i);
                        params.put(key, eventParams.getString(key));
                    } catch (JSONException ex) {
                    }
                }
            }
            if (params.isEmpty()) {
                UMGameAgent.onEvent(mContext, eventName);
            } else {
                UMGameAgent.onEvent(mContext, eventName, params);
            }
            return true;
        }

        return false;
    }

    /**
     * Handles {"key":"Channel","value":...}; any other key, and empty or invalid JSON, return
     * false. A missing value sets the channel to an empty string.
     */
    private boolean setProperty(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject root = null;
            try {
                root = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            String key = root.optString("key", "");
            String value = root.optString("value", "");
            if (key.equals("Channel")) {
                mChannel = value;
                // The stored channel reaches AnalyticsConfig only once the agent is initialized.
                if (mInited) {
                    AnalyticsConfig.setChannel(mChannel);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String getExtensionType() {
        return "ANALYTICS";
    }

    @Override
    public int getFeatures() {
        return 1073741855;
    }

    @Override
    public String getName() {
        return "UMGameAnalytics";
    }

    @Override
    public boolean hide(String what, String query) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
        // Session pause and resume reach the agent only when it has been initialized.
        if (mInited) {
            UMGameAgent.onPause(mContext);
        }
    }

    @Override
    public void onResume() {
        if (mInited) {
            UMGameAgent.onResume(mContext);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean sendMessage(String what, String data) {
        // Before initialization every message returns false, and an unrecognized what also returns
        // false.
        if (mInited) {
            if (what.equals("reportEvent")) {
                return reportEvent(data);
            } else if (what.equals("setProperty")) {
                return setProperty(data);
            }
        }
        return false;
    }

    @Override
    public void setListener(Extension.Listener l) {
    }

    @Override
    public boolean show(String what, String query) {
        return false;
    }
}
