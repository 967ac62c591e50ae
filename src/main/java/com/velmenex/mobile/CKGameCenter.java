/*
 * Connects the game's GameCenter interface to the CK SDK for payment, user data and events. The
 * constructor registers for activity results and calls initPlatform. initPlatform runs once, on
 * the constructing thread only: it installs an SDK listener, starts the SDK, reads the app id and
 * order URL, and loads products from CKProductCfg.xml. purchase looks up the configured product,
 * then either posts an order to mOrderURL through OrderInfoTask, whose reply arrives in
 * onGotOrderInfo, or pays at once; both paths end in CKPay.pay. SDK callbacks report the result to
 * mListener and then call onLeave, and reportEvent maps game events onto CKUser calls.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.ck.sdk.CKSDK;
import com.ck.sdk.ICKSDKListener;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.SDKParams;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;
import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.mobile.ui.ProgressUtil;
import com.velmenex.mobile.util.OrderInfo;
import com.velmenex.mobile.util.OrderInfoListener;
import com.velmenex.mobile.util.OrderInfoTask;
import com.umeng.analytics.AnalyticsConfig;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CKGameCenter extends BaseGameCenter
                                implements ActivityNewIntentListener, ActivityResultListener, OrderInfoListener {
    static final String TAG = "CKGameCenter";

    /**
     * Taken from the constructing thread's Looper, so construction must happen on a thread that
     * has one, otherwise myLooper() returns null and this initialiser throws. initPlatform
     * compares against this thread.
     */
    private Thread mMainThread = Looper.myLooper().getThread();
    /**
     * Set at the very start of initPlatform, so setup runs at most once; it is also what
     * canMakePurchase reports.
     */
    private boolean mPlatformInited = false;
    /**
     * Set during initPlatform before the SDK is started and again from onInitResult; purchase
     * refuses to pay while it is false.
     */
    private boolean mInited = false;
    private MainActivity mActivity;
    private GameCenter.Listener mListener;
    /**
     * The order request in flight, if any; the progress dialog's cancel listener cancels it, and
     * onGotOrderInfo clears it.
     */
    private OrderInfoTask mOrderInfoTask;
    private ProgressHUD mProgressHUD;
    /**
     * When empty, purchase skips the server order step and calls CKPay directly.
     */
    private String mOrderURL = "";
    private String mAppId = "";
    private ICKSDKListener mSDKListener;
    /**
     * Replaced as a whole by load and onProductCfg; reloadProducts clears it before loading.
     */
    private ArrayList<ProductConfig> mProducts = new ArrayList<ProductConfig>();

    public CKGameCenter(Activity activity) {
        super(activity);

        // Any activity other than MainActivity makes this cast throw ClassCastException.
        mActivity = (MainActivity)activity;
        mActivity.addActivityResultListener(this);

        initPlatform();
    }

    /**
     * Returns the "Value" attribute of the first element with the given tag, otherwise dft; for
     * example <OrderURL Value="x"/> yields "x", while a missing element or attribute yields dft,
     * so callers pass the field's current value to leave it unchanged.
     */
    private String getValue(Document doc, String tag, String dft) {
        NodeList nodes = doc.getElementsByTagName(tag);
        if (nodes != null && nodes.getLength() != 0) {
            Element e = (Element)nodes.item(0);      
            if (e.hasAttribute("Value")) {
                dft = e.getAttribute("Value");
            }
        }

        return dft;
    }

    /**
     * On success the product list and its source come from the parsed config; on failure mProducts
     * is left as it was and false is returned.
     */
    private boolean load(String path, Context context) {
        ProductCfg cfg = loadProductCfg(path, context);
        if (cfg != null) {
            mProducts = cfg.mProducts;
            setProductCfgSource(cfg.mSource);
            return true;
        }

        return false;
    }

    private void loadAppConfig() {
        // A missing or unparsable CKConfig.xml returns early and leaves mAppId and mOrderURL
        // unchanged.
        Pair<String, Document> pair = AssetLoader.loadXMLDocumentWithOrigin("CKConfig.xml", mActivity);
        if (pair == null || pair.second == null) {
            return;
        }

        Document doc = pair.second;
        mAppId = getValue(doc, "AppId", mAppId);
        // Runs after the CKOrderURL metadata is read, so an OrderURL in the XML overrides it.
        mOrderURL = getValue(doc, "OrderURL", mOrderURL);        
    }

    private void onLeave() {
        if (mListener != null) {
            mListener.onLeave(mActivity, this);
        }
    }

    private void onPayResult(int result) {
        if (mListener != null) {
            mListener.onPay(mActivity, this, result);
        }
    }

    @Override
    public boolean canMakePurchase() {
        return mPlatformInited;
    }

    @Override
    public String generateOrderId() {
        // A UUID prints as 36 characters; removing the 4 hyphens leaves 32 hex digits, and the
        // first 20 are kept, e.g. 550e8400-e29b-41d4-a716-446655440000 gives 550e8400e29b41d4a716.
        String str = UUID.randomUUID().toString().replace("-", "");
        return str.substring(0, 20);
    }

    @Override
    public String getAuthToken() {
        // The auth token, session id, user id and user name all return the same SDK user id, after
        // making sure setup has run.
        initPlatform();
        return CKSDK.getInstance().getSDKUserID();
    }

    @Override
    public int getFeatures() {
        initPlatform();

        return 16464;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public List<Product> getProducts() {
        Log.i(TAG, "getProducts()");

        ArrayList<Product> products = new ArrayList<Product>();
        // Each product config becomes a Product: its amount goes into detail as a string, source
        // is "CKGameCenter" through getName, and features is the value from getPurchaseFeatures.
        for (ProductConfig cfg : mProducts) {
            Product product = new Product();
            product.identifier = cfg.id;
            product.price = cfg.price;
            product.description = cfg.description;
            product.detail = String.valueOf(cfg.amount);
            product.currency = cfg.currency;
            product.source = getName();
            product.features = getPurchaseFeatures();
            product.priority = cfg.priority;
            product.ext1 = cfg.ext1;
            product.ext2 = cfg.ext2;

            products.add(product);
        }

        return products;
    }

    @Override
    public String getProperty(String id) {
        // id must not be null. Every id handled here also has to be listed in hasProperty, or
        // callers that check hasProperty first will never reach it.
        if (id.equals("Channel")) {
            return CKSDK.getInstance().getChannelNo();
        }
        if (id.equals("CKChannelName")) {
            return CKSDK.getInstance().getCKChannelName();
        }
        else if (id.equals("CKChannelId")) {
            SDKParams sdkParams=CKSDK.getInstance().getSDKParams();
            // The channel id is the SDK parameter CK_CHANNELID, or "" when the SDK has no
            // parameters.
            return sdkParams!=null?sdkParams.getString("CK_CHANNELID"):"";
        }
        else if (id.equals("CKCarrier")) {
            return CKSDK.getInstance().getCarriersSubfix();
        }
        else if (id.equals("CKEgamePlatform")) {
            // Gives "true" or "false".
            return String.valueOf(CKSDK.getInstance().isEgamePlatform());
        }
        else if (id.equals("CKCustomConfig")) {
            JSONObject obj = CKSDK.getInstance().getGamePersonalCfg();
            return obj == null ? "" : obj.toString();
        }
        else {
            return super.getProperty(id);
        }
    }

    @Override
    public int getPurchaseFeatures() {
        return 4;
    }

    @Override
    public String getSessionId() {
        initPlatform();
        return CKSDK.getInstance().getSDKUserID();
    }


    @Override
    public String getUserId() {
        initPlatform();
        return CKSDK.getInstance().getSDKUserID();
    }

    @Override
    public String getUserName() {
        initPlatform();
        return CKSDK.getInstance().getSDKUserID();
    }

    @Override
    public String getUserTag() {
        return "CK";
    }

    @Override
    public boolean hasProperty(String id) {
        if (id.equals("Channel")) {
            return true;
        }
        if (id.equals("CKChannelName")) {
            return true;
        }
        else if (id.equals("CKChannelId")) {
            return true;
        }
        else if (id.equals("CKCarrier")) {
            return true;
        }
        else if (id.equals("CKEgamePlatform")) {
            return true;
        }
        else if (id.equals("CKCustomConfig")) {
            return true;
        }
        else {
            return super.hasProperty(id);
        }
    }

    @Override
    public boolean hide(String arg) {
        initPlatform();
        return false;
    }

    protected void initPlatform() {
        // Calls from any other thread return without setting the flag, so setup can still run
        // later on the constructing thread.
        if (Thread.currentThread() != mMainThread || mPlatformInited) {
            return;
        }

        // The flag is set before any other work, so a call that arrives while setup is running
        // returns at once.
        mPlatformInited = true;
        // Metadata is read first so that loadAppConfig can override it.
        mOrderURL = mActivity.getAppMetaData("CKOrderURL", "");

        loadAppConfig();

        // Set before init is called, so purchase does not wait for onInitResult.
        mInited = true;
        mSDKListener=new ICKSDKListener(){
            @Override
            public void onLoginResult(LoginResult loginResult) {
                Log.i(TAG, "onLoginResult()");
            }

            @Override
            public void onLogout() {
                Log.i(TAG, "onLoginResult()");
            }

            @Override
            public void onSwitchAccount(LoginResult loginResult) {

            }

            @Override
            public void onSwitchAccount() {
            }

            @Override
            public void onAuthResult(boolean success, int errorCode, String errorMsg, String token) {
            }

            @Override
            public void onInitResult(InitResult result) {
                Log.i(TAG, "onInitResult()");
                mInited=true;
            }

            @Override
            public void onPayResult(PayResult payResult) {
                Log.i(TAG, "onPayResult(): " + payResult.getProductName());
                // A payment success from the SDK goes to the listener as result 0, then onLeave.
                CKGameCenter.this.onPayResult(0);
                onLeave();
            }

            @Override
            public void onResult(int code, String msg) {
                Log.i(TAG, "onResult() " + code + " " + msg);

                // Only code 11 is forwarded, as pay result 1 followed by onLeave; every other code
                // is only logged.
                if (code == 11) {
                    CKGameCenter.this.onPayResult(1);
                    onLeave();
                }
            }
        };

        CKSDK.getInstance().setSDKListener(mSDKListener);
        CKSDK.getInstance().init(mActivity);
        // Replaces any AppId read from CKConfig.xml with the SDK's own app id, turned into a
        // string.
        mAppId = "" + CKSDK.getInstance().getCKAppID();
        String channelNo = CKSDK.getInstance().getChannelNo();
        // The analytics channel is set only when the SDK reports a non-empty channel number.
        if (!TextUtils.isEmpty(channelNo)) {
            AnalyticsConfig.setChannel(channelNo);
        }

        setupProductCfgURL("CKCfgURL");

        // Loads the bundled CKProductCfg.xml and calls queryProducts, so products exist as soon as
        // setup ends.
        reloadProducts();
    }

    @Override
    public boolean isAvailabe() {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean login() {
        Log.i(TAG, "login()");

        initPlatform();
        return false;
    }

    @Override
    public boolean logout() {
        Log.i(TAG, "logout()");

        initPlatform();
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the SDK, but false is always returned.
        CKSDK.getInstance().onActivityResult(requestCode,resultCode,data);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.removeActivityResultListener(this);
        CKSDK.getInstance().onDestroy();
        // The progress dialog is cancelled and dropped so that it does not outlive the activity.
        if (mProgressHUD != null) {
            mProgressHUD.cancel();
            mProgressHUD = null;
        }
    }

    @Override
    public void onGotOrderInfo(OrderInfo orderInfo) {
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
            mProgressHUD = null;
        }

        mOrderInfoTask = null;
        if (orderInfo == null) {
            onPayResult(1);
            onLeave();
        }
        else {
            // The reply must hold paycode, desc and price, and price must be numeric:
            // Float.valueOf throws on null or bad text.
            Map<String, String> params = orderInfo.getParams();

            String paycode=params.get("paycode");
            String desc=params.get("desc");
            String price=params.get("price");

            PayParams payParams=new PayParams();
            payParams.setProductId(paycode);
            payParams.setProductDesc(desc);
            payParams.setProductName(desc);
            // The price goes to the SDK as an integer in hundredths, e.g. "6.00" becomes 600; the
            // buy count is always 1.
            payParams.setPrice((int)(Float.valueOf(price)*100));
            payParams.setBuyNum(1);
            CKPay.getInstance().pay(payParams);
        }
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        CKSDK.getInstance().onNewIntent(intent);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        CKSDK.getInstance().onPause();
    }

    @Override
    protected void onProductCfg(ProductCfg cfg) {
        // A null config keeps the current list.
        if (cfg != null) {
            mProducts = cfg.mProducts;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CKSDK.getInstance().onResume();
        // Products are queried again on every resume.
        queryProducts();
    }

    @Override
    public void onStart() {
        super.onStart();
        CKSDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        CKSDK.getInstance().onStop();
    }

    /**
     * paycode arrives as productId and is sent as service_id, while product_id carries the game's
     * own identifier.
     */
    protected void order(String orderId, String productId, String amounts, String description, int quantity, String data, Payment payment) {
        Log.i(TAG, String.format("OrderId: %s %sx%d with price %s", orderId, productId, quantity, amounts));

        // The task is created before the dialog, so the dialog's cancel listener finds it already
        // set.
        mOrderInfoTask = OrderInfoTask.newInstance();
        mProgressHUD = ProgressUtil.show(mActivity, com.velmenex.mobile.ck.R.string.ck_ordering, false, new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOrderInfoTask != null) {
                    mOrderInfoTask.doCancel();
                }
            }
        });

        Date date = new Date();
        // English locale keeps the digits ASCII, e.g. 20240105093000; create_time below is the
        // same instant in whole seconds since the epoch.
        String orderTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(date);
        String appName = mActivity.getString(mActivity.getApplicationInfo().labelRes);

        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", payment.identifier);
        params.put("order_id", orderId);
        params.put("service_id", productId);
        params.put("price", amounts);
        params.put("desc", description);
        params.put("quantity", String.valueOf(quantity));
        params.put("user_id", payment.userId);
        params.put("user_name", payment.userName);
        // Colons are stripped from the MAC address, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF;
        // the imei field carries the Android id.
        params.put("macaddr", mActivity.getMacAddress().replace(":", ""));
        params.put("ipaddr", "");
        params.put("app_id", mAppId);
        params.put("zone_id", "" + payment.zoneId);
        params.put("imei", mActivity.getAndroidId());
        params.put("order_time", orderTime);
        params.put("create_time", "" + date.getTime() / 1000);
        params.put("app_name", appName);
        params.put("app_version", mActivity.getVersionName());
        params.put("data", data);

        mOrderInfoTask.doRequest(mActivity, mOrderURL, params, payment, this);
    }

    @Override
    public boolean purchase(Payment payment) {
        Log.i(TAG, "Purchase(): " + payment.identifier);
        if (payment == null || payment.identifier == null) {
            return false;
        }

        initPlatform();

        if (!mInited) {
            return false;
        }

        String paycode = payment.identifier;
        String price = "";
        String desc = "";

        // The loop does not stop at a match, so if two configs share an id the last one wins; a
        // non-empty payCode replaces the identifier.
        for (ProductConfig cfg: mProducts) {
            if (cfg.id.equals(payment.identifier)) {
                if (!cfg.payCode.isEmpty()) {
                    paycode = cfg.payCode;
                }

               price = String.valueOf(cfg.price);
               desc = cfg.description;
            }
        }

        // An empty price here means no config matched the identifier.
        if (TextUtils.isEmpty(price)) {
            return false;
        }

        // data is the JSON {id, uid, zid, and desc when set}, UTF-8 encoded as Base64 without line
        // breaks; it stays "" if JSON building fails.
        String data = "";
        JSONObject object = new JSONObject();
        try {
            object.put("id", payment.identifier);
            object.put("uid", payment.userId);
            object.put("zid", payment.zoneId);

            if (!TextUtils.isEmpty(payment.description)) {
                object.put("desc", payment.description);
            }

            data = object.toString();
            try {
                data = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String orderId = generateOrderId();
        if (!TextUtils.isEmpty(mOrderURL)) {
            // Only the server path passes the payment's amount on as a quantity; the direct path
            // below always buys 1, priced in hundredths as in onGotOrderInfo.
            order(orderId, paycode, price, desc, (int)payment.amount, data, payment);
        }
        else {
            PayParams payParams=new PayParams();
            payParams.setProductId(paycode);
            payParams.setProductDesc(desc);
            payParams.setProductName(desc);
            payParams.setPrice((int)(Float.valueOf(price)*100));
            payParams.setBuyNum(1);
            CKPay.getInstance().pay(payParams);
        }

        return true;
    }

    @Override
    public boolean recharge(RechargeArgs args) {
        initPlatform();
        return false;
    }

    @Override
    public void reloadProducts() {
        mProducts.clear();

        load("CKProductCfg.xml", mActivity);

        queryProducts();
    }

    @Override
    public boolean reportEvent(Event event) {
        boolean result = true;

        Log.i(TAG, "reportEvent: " + event.event + ":" + event.ext1);
        if (event.event.equals("loginGameRole") || event.event.equals("login")) {
            int roleId = 0;
            int roleLevel = 0;
            String roleName = "";
            String zoneId = "1";

            JSONObject obj;
            try {
                obj = new JSONObject(event.ext1);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            // Missing keys keep their defaults. A value of the wrong type throws and skips the
            // keys after it: if roleId is "abc", the other keys are not read and keep their
            // defaults. zoneName, when present, replaces zoneId.
            try {
                if (obj.has("roleId")) {
                    roleId = obj.getInt("roleId");
                }
                if (obj.has("roleLevel")) {
                    roleLevel = obj.getInt("roleLevel");
                }
                if (obj.has("roleName")) {
                    roleName = obj.getString("roleName");
                }
                if (obj.has("zoneId")) {
                    zoneId = obj.getString("zoneId");
                }
                if (obj.has("zoneName")) {
                    zoneId = obj.getString("zoneName");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both callbacks of the server report are left empty, so its outcome does not change
            // the result.
            CKUser.getInstance().sendUserDataToCkServer(this.mActivity, String.valueOf(roleId), roleName, new SendUserDataCallBack() {
                @Override
                public void sendUserDataSuccess() {
                }

                @Override
                public void sendUserDataFail(String message) {
                }
            });

            String gameName=mActivity.getString(mActivity.getApplicationInfo().labelRes);

            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setRoleID(String.valueOf(roleId));
            userExtraData.setRoleName(roleName);
            userExtraData.setRoleLevel(String.valueOf(roleLevel));
            userExtraData.setGameName(gameName);
            // The zone and server ids are always "1"; the zone string read above fills both name
            // fields.
            userExtraData.setZoneId("1");
            userExtraData.setZoneName(zoneId);
            userExtraData.setServerID("1");
            userExtraData.setServerName(zoneId);
            CKUser.getInstance().submitExtraData(userExtraData);
        }
        else if (event.event.equals("startLevelGame")) {
            JSONObject obj;
            try {
                obj = new JSONObject(event.ext1);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            int levelType = 0;
            String level = "";
            try {
                if (obj.has("level_type")) levelType = obj.getInt("level_type");
                if (obj.has("level")) level = obj.getString("level");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CKUser.getInstance().toLevel(levelType, level);
        }
        else if (event.event.equals("finishLevelGame") || event.event.equals("failLevelGame")) {
            JSONObject obj;
            try {
                obj = new JSONObject(event.ext1);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            int levelType = 0;
            String level = "";
            // finished is true only for finishLevelGame; failLevelGame uses the same parsing and
            // calls exitLevel with false.
            boolean finished = event.event.equals("finishLevelGame");

            try {
                if (obj.has("level_type")) levelType = obj.getInt("level_type");
                if (obj.has("level")) level = obj.getString("level");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CKUser.getInstance().exitLevel(levelType, level, finished);
        }
        else if (event.event.equals("enterStore")) {
            CKUser.getInstance().toStore();
        }
        else if (event.event.equals("leaveStore")) {
            CKUser.getInstance().exitStore();
        }
        else {
            result = false;
        }

        return result;
    }

    @Override
    public void setListener(GameCenter.Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean show(final String arg) {
        boolean ret = true;
        initPlatform();
        if (arg.equals("Exit")) {
           CKSDK.getInstance().exitGame(new ExitIAPListener() {
               @Override
               public void showExit() {
                   // The SDK asks for the game's own exit dialog: OK finishes the activity, Cancel
                   // does nothing.
                   new AlertDialog.Builder(mActivity)
                           .setMessage(com.velmenex.mobile.ck.R.string.ck_exit_title)
                           .setNegativeButton(com.velmenex.mobile.ck.R.string.ck_cancel, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                               }
                           })
                           .setPositiveButton(com.velmenex.mobile.ck.R.string.ck_ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   mActivity.finish();
                               }
                           })
                           .create().show();
               }

               @Override
               public void onCancle() {
                   // Cancelling the SDK's exit flow counts as leaving this center.
                   onLeave();
               }

               @Override
               public void onFinish() {
                   mActivity.finish();
               }
           });
        }
        else if (arg.equals("MoreGames")) {
            CKSDK.getInstance().moreGame();
        }
        else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean switchAccount() {
        Log.i(TAG, "switchAccount()");
        logout();
        return login();
    }
}
