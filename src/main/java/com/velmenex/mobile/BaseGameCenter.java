/*
 * Base game-center implementation with no account support: login and related calls return false,
 * empty strings or 0. It adds a "TestMode" property and a product configuration that comes either
 * from a server through ConfigInfoTask or from an XML file. queryProducts starts a request through
 * queryProductCfg, choosing the test URL in test mode. onGotConfigInfo clears the task, parses the
 * reply with AssetLoader and loadProductCfg, tags it "server" and passes it to onProductCfg for
 * subclasses to handle. mConfigInfoTask doubles as the in-flight flag, and changing TestMode
 * cancels any pending request and queries again. URLs are read from app metadata by
 * setupProductCfgURL.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.velmenex.mobile.util.ConfigInfoListener;
import com.velmenex.mobile.util.ConfigInfoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseGameCenter extends GameCenterFactory.DefaultGameCenter implements ConfigInfoListener {

  private static String TAG = "BaseGameCenter";

  protected String mProductCfgURL;
  protected String mTestProductCfgURL;
  protected String mProductCfgSource;
  protected boolean mTestMode = false;
  protected Context mContext;
  protected ConfigInfoTask mConfigInfoTask;

  public BaseGameCenter(Context context) {
    mContext = context;
  }

  @Override
  public boolean isLoggedIn() {
    return false;
  }

  @Override
  public boolean login() {
    return false;
  }

  @Override
  public String getUserId() {
    return "";
  }

  @Override
  public String getUserName() {
    return "";
  }

  @Override
  public String getUserTag() {
    return "";
  }

  @Override
  public String getUserAvatar() {
    return "";
  }

  @Override
  public boolean login(int flags) {
    return login();
  }

  @Override
  public int getLoginState() {
    // Maps isLoggedIn to 1 or 0. With the base isLoggedIn this is always 0.
    return isLoggedIn() ? 1 : 0;
  }

  @Override
  public String getAuthToken() {
    return "";
  }

  @Override
  public String getSessionId() {
    return "";
  }

  @Override
  public boolean logout() {
    return false;
  }

  @Override
  public boolean switchAccount() {
    return false;
  }

  @Override
  public boolean register(String userId) {
    return false;
  }

  @Override
  public boolean hasProperty(String key) {
    // TestMode is always reported as present; every other key defers to the parent.
    if (key.equals("TestMode")) {
      return true;
    } else {
      return super.hasProperty(key);
    }
  }

  @Override
  public String getProperty(String key) {
    if (key.equals("TestMode")) {
      return String.valueOf(mTestMode);
    }
    return super.getProperty(key);
  }

  public String getVersionName() {
    String version = "";
    try {
      // If the package cannot be found, the empty string is returned.
      PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      version = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }

  public int getVersionCode() {
    int versionCode = 0;
    try {
      // If the package cannot be found, 0 is returned.
      PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      versionCode = pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versionCode;
  }

  protected void fillProductCfgParams(Map<String, String> params) {
    params.put("app_name", mContext.getPackageName());
    params.put("version", String.valueOf(getVersionCode()));
    params.put("version_name", getVersionName());
    // Channel values come from getProperty, so subclasses that override it change what is sent.
    params.put("channel", getProperty("Channel"));
    params.put("update_channel", getProperty("UpdateChannel"));
    params.put("name", getName());
  }

  public void queryProductCfg() {
    Map<String, String> params = new HashMap<>();
    fillProductCfgParams(params);
    queryProductCfg(params);
  }

  public void queryProductCfg(Map<String, String> params) {
    // Only one request runs at a time. A call made while one is pending is dropped, not queued.
    if (mConfigInfoTask != null) {
      return;
    }

    Log.i(TAG, "ProductCfgURL: " + mProductCfgURL);
    Log.i(TAG, "TestProductCfgURL: " + mTestProductCfgURL);

    String url = mProductCfgURL;
    // The test URL is used only in test mode and only if it is non-empty. Otherwise the production
    // URL is used.
    if (mTestMode && !TextUtils.isEmpty(mTestProductCfgURL)) {
      url = mTestProductCfgURL;
    }
    // With no usable URL nothing is requested and mConfigInfoTask stays null.
    if (!TextUtils.isEmpty(url)) {
      mConfigInfoTask = ConfigInfoTask.newInstance();
      mConfigInfoTask.doRequest(mContext, url, params, this);
    }
  }

  @Override
  public boolean setProperty(String key, String value) {
    Log.i(TAG, "setProperty: " + key + " => " + value);
    if (key.equals("TestMode")) {
      boolean oldValue = mTestMode;
      // Only "true", in any letter case, enables test mode. Null or any other text disables it.
      mTestMode = Boolean.valueOf(value);
      if (oldValue != mTestMode) {
        Log.i(TAG, "Reloading product list...");
        // Cancelling and clearing the pending task lets reloadProducts get past the one-request
        // guard. It also stops a reply for the old mode from being applied.
        if (mConfigInfoTask != null) {
          mConfigInfoTask.doCancel();
          mConfigInfoTask = null;
        }
        reloadProducts();
      }
      return true;
    } else {
      return super.setProperty(key, value);
    }
  }

  public String getProductCfgURL() {
    return mProductCfgURL;
  }

  public String getTestProductCfgURL() {
    return mTestProductCfgURL;
  }

  public void setProductCfgURL(String url) {
    mProductCfgURL = url;
  }

  public void setTestProductCfgURL(String url) {
    mTestProductCfgURL = url;
  }

  public void setupProductCfgURL(String key) {
    if (!TextUtils.isEmpty(key)) {
      // For example "ProductCfgURL" gives "ProductTestCfgURL". A key without "CfgURL" gets an
      // empty test key, so no test URL is loaded.
      String testKey = key.contains("CfgURL") ? key.replace("CfgURL", "TestCfgURL") : "";
      setupProductCfgURL(key, testKey);
    }
  }

  public void setupProductCfgURL(String key, String test) {
    if (!TextUtils.isEmpty(key)) {
      // A missing meta-data entry sets the URL to the empty string, which queryProductCfg treats
      // as no URL.
      setProductCfgURL(MetadataHelper.getAppMetaData(mContext, key, ""));
      if (!TextUtils.isEmpty(test)) {
        setTestProductCfgURL(MetadataHelper.getAppMetaData(mContext, test, ""));
      }

      Log.i(TAG, "ProductCfgURL: " + mProductCfgURL);
      Log.i(TAG, "TestProductCfgURL: " + mTestProductCfgURL);
    }
  }

  public String getProductCfgSource() {
    return mProductCfgSource;
  }

  public void setProductCfgSource(String type) {
    mProductCfgSource = type;
  }

  public boolean isQueryingProductCfg() {
    return mConfigInfoTask != null;
  }

  public boolean isQueryingProducts() {
    return isQueryingProductCfg();
  }

  @Override
  public void queryProducts() {
    // When the current configuration came from a local Test file, the server query is skipped. A
    // null or any other source queries the server.
    if (mProductCfgSource == null || !mProductCfgSource.equals("test")) {
      queryProductCfg();
    }
  }

  public void reloadProducts() {
    queryProducts();
  }

  protected boolean isCompoundItemAllowed() {
    return false;
  }

  /**
   * One product entry. extras keeps every attribute of its XML element as raw text.
   */
  static class ProductConfig {
    public String id = "";
    public float price = 0.0f;
    public float amount = 0.0f;
    public float quantity = 0.0f;
    public String description = "";
    public String currency = "";
    public String payCode = "";
    public int priority = 0;
    public String ext1 = "";
    public String ext2 = "";
    public String url = "";
    public String image = "";
    public String name = "";
    public int itemCount = 1;
    public Map<String, String> extras = new HashMap<>();

    public ProductConfig(String id, String price, String amount, String description, String currency) {
      this.id = id;
      // A non-numeric text, including the empty string a missing attribute yields, throws
      // NumberFormatException.
      this.price = Float.valueOf(price);
      this.amount = Float.valueOf(amount);
      this.description = description;
      this.currency = currency;
      this.payCode = "";
      this.quantity = 1.0f;
    }

    public ProductConfig(String id, float price, float amount, String description) {
      this.id = id;
      this.price = price;
      this.amount = amount;
      this.description = description;
      this.payCode = "";
      this.quantity = 1.0f;
    }

    public String get(String key, String defVal) {
      // defVal is returned only when the key is absent.
      return extras.containsKey(key) ? extras.get(key) : defVal;
    }

    public void put(String key, String value) {
      extras.put(key, value);
    }
  }

  /**
   * The parsed configuration: the root attributes, the product list, and mSource naming where it
   * came from.
   */
  public static class ProductCfg {
    public String mSource = "";
    public String mProvider = "";
    public String mCustomerService = "";
    public String mAppName = "";
    public ArrayList<ProductConfig> mProducts = new ArrayList<>();
    public Map<String, String> mExtras = new HashMap<>();

    public ProductCfg() {
    }

    public String get(String key, String defVal) {
      return mExtras.containsKey(key) ? mExtras.get(key) : defVal;
    }

    public void put(String key, String value) {
      mExtras.put(key, value);
    }
  }

  /**
   * Hook for the parsed configuration, which does nothing here. Subclasses decide what to do with
   * it.
   */
  protected void onProductCfg(ProductCfg cfg) {
  }

  protected ProductCfg loadProductCfg(Document doc) {
    if (doc == null) {
      return null;
    }

    ProductCfg cfg = new ProductCfg();

    // the parent node
    NodeList productsList = doc.getElementsByTagName("Products");
    // Only the first Products element is read. All of its attributes, including the three named
    // above, are also copied into extras.
    if (productsList != null && productsList.getLength() != 0) {
      Element productsElement = (Element) productsList.item(0);
      if (productsElement.hasAttribute("customer_service")) {
        cfg.mCustomerService = productsElement.getAttribute("customer_service");
      }
      if (productsElement.hasAttribute("provider")) {
        cfg.mProvider = productsElement.getAttribute("provider");
      }
      if (productsElement.hasAttribute("app_name")) {
        cfg.mAppName = productsElement.getAttribute("app_name");
      }

      NamedNodeMap attrs = productsElement.getAttributes();
      if (attrs != null) {
        for (int i = 0; i < attrs.getLength(); ++i) {
          Node attr = attrs.item(i);
          cfg.put(attr.getNodeName(), attr.getNodeValue());
        }
      }
    }

    // the child node
    NodeList nl = doc.getElementsByTagName("Product");
    // Product elements are matched anywhere in the document, not only under Products, and are
    // processed in document order.
    if (nl != null && nl.getLength() != 0) {
      for (int i = 0; i < nl.getLength(); i++) {
        Element e = (Element) nl.item(i);

        String productId = e.getAttribute("identifier");
        String productPrice = e.getAttribute("price");
        // "detail" feeds amount, while the "amount" attribute feeds quantity. For example,
        // identifier="gem10" price="6" detail="10" amount="2" gives price 6, amount 10 and
        // quantity 2.
        String productAmount = e.getAttribute("detail");
        String productDesc = e.getAttribute("desc");
        String productCurrency = e.getAttribute("currency");

        String productPriority = e.getAttribute("priority");
        String productExt1 = e.getAttribute("ext1");
        String productExt2 = e.getAttribute("ext2");

        String productUrl = e.getAttribute("url");
        String productImage = e.getAttribute("image");
        String productQuantity ="1";

        String productName = e.getAttribute("itemName");
        String productItemCount = e.getAttribute("itemCount");

        if (e.hasAttribute("amount")) {
          productQuantity = e.getAttribute("amount");
        }

        // The pay code defaults to the identifier.
        String productPayCode = productId;
        if (e.hasAttribute("paycode")) {
          productPayCode = e.getAttribute("paycode");
        }

        try {
          // Products are filtered only when both amount and paycode are present. For example,
          // amount="3" with paycode="P1" is skipped unless allowed, while amount="3" without
          // paycode is kept. A non-numeric amount throws here and is caught below.
          if (e.hasAttribute("amount") && e.hasAttribute("paycode")) {
            // compound items (quantity above one) are skipped unless allowed
            float quantity = Float.valueOf(e.getAttribute("amount"));
            if (!isCompoundItemAllowed() && quantity > 1) {
              Log.i(TAG, "Ignored " + productId + " " + productPrice + " => " + productAmount);
              continue;
            }
          }

          Log.i(TAG, productId + " " + productPrice + " => " + productAmount);
          // A missing or non-numeric price, detail, amount, priority or itemCount throws here or
          // below, and the catch skips just this product.
          ProductConfig pc = new ProductConfig(productId, productPrice, productAmount, productDesc, productCurrency);
          pc.payCode = productPayCode;
          pc.quantity = Float.valueOf(productQuantity);

          if (!TextUtils.isEmpty(productPriority)) {
            pc.priority = Integer.valueOf(productPriority);
          }

          if (!TextUtils.isEmpty(productExt1)) {
            pc.ext1 = productExt1;
          }

          if (!TextUtils.isEmpty(productExt2)) {
            pc.ext2 = productExt2;
          }

          if (!TextUtils.isEmpty(productUrl)) {
            pc.url = productUrl;
          }

          if (!TextUtils.isEmpty(productImage)) {
            pc.image = productImage;
          }

          if (!TextUtils.isEmpty(productName)) {
            pc.name = productName;
          }

          if (!TextUtils.isEmpty(productItemCount)) {
            pc.itemCount = Integer.valueOf(productItemCount);
          }

          // Every attribute, including the ones parsed above, lands in extras under its XML name.
          NamedNodeMap attrs = e.getAttributes();
          if (attrs != null) {
            Log.i(TAG, "extras: ");
            for (int j = 0; j < attrs.getLength(); ++j) {
              Node attr = attrs.item(j);
              pc.put(attr.getNodeName(), attr.getNodeValue());
              Log.i(TAG, String.format("\t%s => %s", attr.getNodeName(), attr.getNodeValue()));
            }
          }

          cfg.mProducts.add(pc);
        } catch (NumberFormatException ex) {
          Log.i(TAG, "Ignored " + productId + ": " + ex.getMessage());
        }
      }
    }
    return cfg;
  }

  protected ProductCfg loadProductCfg(String filename, Context context) {
    Pair<String, Document> pair = AssetLoader.loadXMLDocumentWithOrigin(filename, context);
    // The result is null when no file was found or the document failed to parse.
    ProductCfg cfg = pair == null || pair.second == null ? null : loadProductCfg(pair.second);
    if (cfg != null) {
      // The source records the origin label: "test", "files" or "assets".
      cfg.mSource = pair.first;
    }
    return cfg;
  }

  @Override
  public void onGotConfigInfo(String data) {
    // The task is cleared first, so a new query can start even when the reply is missing or cannot
    // be parsed.
    mConfigInfoTask = null;
    if (data == null) {
      return;
    }

    Document doc = AssetLoader.getDomElement(data);
    ProductCfg cfg = doc == null ? null : loadProductCfg(doc);
    if (cfg != null) {
      cfg.mSource = "server";
      onProductCfg(cfg);
    }
  }

  public Extension getAnalyticsExtension() {
    // mContext must be a MainActivity here, or the cast throws ClassCastException.
    return ((MainActivity) mContext).getExtensionManager().getExtensionByType("ANALYTICS");
  }

  public boolean reportEvent(GameCenter.Event event) {
    Extension extension = getAnalyticsExtension();
    // Reports false when no analytics extension is registered.
    return extension == null ? false : extension.sendMessage(event.event, event.ext1);
  }
}
