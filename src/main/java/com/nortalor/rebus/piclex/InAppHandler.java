/*
 * Bridges Google Play in-app billing and a set of remote-configured shop catalogs to a native game
 * layer, which it talks to only through request names and JSON strings. Construction stores the
 * instance in a static field, builds an IabHelper and nine BswShopSdk shop objects (coin shop,
 * coin sale, magic spins, six limited sales), and starts billing setup, which on success queries
 * owned items. Purchases flow from onPurchase to the purchase listener, out to native code for
 * verification, and back through onPurchaseVerifiedFromServer, where only a 200 code leads to
 * consumption of consumable items. Static entry points for prices, shop details and limited sales
 * all reach the shop objects through the static instance, so the constructor must run before any
 * of them.
 */
package com.nortalor.rebus.piclex;

import android.app.Activity;
import android.util.Log;

import com.telsalix.BswShopSdk;
import com.telsalix.billing.utill.IabHelper;
import com.telsalix.billing.utill.IabResult;
import com.telsalix.billing.utill.Inventory;
import com.telsalix.billing.utill.MyIllegalStateException;
import com.telsalix.billing.utill.Purchase;
import com.telsalix.listener.GetShopList;
import com.telsalix.servicehandler.BswShopServerInteraction;
import com.telsalix.structure.GetPrice;
import com.telsalix.structure.ShopData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InAppHandler {
    /**
     * Request names that head every reply sent to native code through callNativeFunction; the
     * native side tells replies apart by these strings alone.
     */
    private static final String IN_APP_FAILED = "in_app_failed";
    private static final String IN_APP_VERIFY = "in_app_verify";
    private static final String IN_APP_COINS_SALE_DATA = "in_app_coin_sale_data";
    private static final String IN_APP_MAGIC_SPINS_DATA = "in_app_magic_spin_data";
    private static final String IN_APP_COIN_SHOP_DATA = "in_app_coin_shop_data";
    private static final String IN_APP_LIMITED_SALE_DATA = "in_app_limited_sale_data";

    /**
     * Remote config keys naming each shop; the same strings are the BswShopSdk constructor
     * argument, the eventName matched in fetchItemPrice and the remoteConfig matched in
     * getShopDetails, so changing one changes all three lookups.
     */
    private static final String SHOP_CONFIG_FOR_COINS = "shop_config";
    private static final String SHOP_CONFIG_FOR_COINS_SALE = "saleshop_config";
    private static final String SHOP_CONFIG_FOR_MAGIC_SPINS = "magicspinshop_config";
    private static final String SHOP_CONFIG_FOR_LIMITED_SALE_1 = "l_sale_1";
    private static final String SHOP_CONFIG_FOR_LIMITED_SALE_2 = "l_sale_2";
    private static final String SHOP_CONFIG_FOR_LIMITED_SALE_3 = "l_sale_3";
    private static final String SHOP_CONFIG_FOR_LIMITED_SALE_4 = "l_sale_4";
    private static final String SHOP_CONFIG_FOR_LIMITED_SALE_5 = "l_sale_5";
    private static final String SHOP_CONFIG_FOR_LIMITED_SALE_6 = "l_sale_6";
    /**
     * App name passed to every BswShopSdk.
     */
    private static final String APP_NAME = "Piclex";
    /**
     * Keys of the JSON object built by getLimitedSaleJson.
     */
    private static final String REMOTE_CONFIG_KEY = "remote_config";
    private static final String SHOP_DATA_KEY = "shop_data";
    private static final String REMAINING_TIME_KEY = "remaining_time";
    /**
     * Verification result codes for onPurchaseVerifiedFromServer; only PURCHASE_ERROR_CODE_OK
     * leads to any action there, and every other value, listed here or not, leaves the purchase
     * untouched.
     */
    private static final int PURCHASE_ERROR_CODE_OK_BUT_CONSUMED = 10001;
    private static final int PURCHASE_ERROR_CODE_OK = 200;
    private static final int PURCHASE_ERROR_CODE_INVALID_TOKEN = 400;
    private static final int PURCHASE_ERROR_CODE_INVALID_SKUID = 404;
    private static final int PURCHASE_ERROR_CODE_UNKNOWN_OR_NW_ERROR = 502;
    private static final int PURCHASE_ERROR_CODE_IO_EXCEPTION = 10002;

    /**
     * Keys of the price reply built in fetchItemPrice.
     */
    private static final String EVENT_FOR_PRICE_FETCH_KEY = "price_fetch";
    private static final String SKU_MAP_KEY = "sku_map";


    /**
     * The single instance the static entry points work through; set by the constructor, so the
     * latest constructed handler is the one they use.
     */
    private static InAppHandler m_pInAppHelper = null;
    /**
     * Request code passed to launchPurchaseFlow for the purchase activity.
     */
    public static final int IN_APP_RESPONSE = 7330;
    // GooglePlay in_app helper.
    private IabHelper mHelper;

    /**
     * The nine shop objects, each bound to one config key; only the coin shop receives the billing
     * helper at construction, and the inventory check, consumable lookup and price fetch all walk
     * these same fields.
     */
    private BswShopSdk coinPurchaseSdkShopScreen = null, coinSaleSdkShopScreen = null, spinPurchaseSdkShopScreen = null;
    private BswShopSdk limitedSale1ShopScreen = null, limitedSale2ShopScreen = null, limitedSale3ShopScreen = null,
            limitedSale4ShopScreen = null, limitedSale5ShopScreen = null, limitedSale6ShopScreen = null;

    /**
     * Set only by the billing setup callback; onPurchase refuses to launch a purchase while it is
     * false.
     */
    private boolean isBillingSupported;
    Activity activity = null;

    /**
     * The static instance is assigned before initInApp because initInApp reads and writes all
     * state through m_pInAppHelper; passing null leaves the shop server URL unchanged.
     */
    InAppHandler(Activity _activity) {
        m_pInAppHelper = this;
        activity = _activity;
        isBillingSupported = false;
        initInApp(null);
        log("InAppPurchaseHandler");
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    public boolean isBillingSupported() {
        return isBillingSupported;
    }
    /**
     * Method to initialize In-App and http request / response
     */
    public void initInApp(String SHOP_SDK_SERVICE_URL) {

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // The URL is switched before any shop object below is created.
        if (SHOP_SDK_SERVICE_URL != null)
            BswShopServerInteraction.changeUrl(SHOP_SDK_SERVICE_URL);
        // The helper is created first because the coin shop constructor takes it.
        m_pInAppHelper.mHelper = new IabHelper(m_pInAppHelper.activity, base64EncodedPublicKey);
        // Each shop listener serializes the delivered list and pushes it to native code under that
        // shop's request name; an empty array is sent as an empty string.
        m_pInAppHelper.coinPurchaseSdkShopScreen = new BswShopSdk(m_pInAppHelper.activity, m_pInAppHelper.mHelper, APP_NAME, SHOP_CONFIG_FOR_COINS, new GetShopList() {
            @Override
            public void onSuccess(ShopData[] shopData) {
                callNativeFunction(IN_APP_COIN_SHOP_DATA, m_pInAppHelper.getShopDetailsGson(shopData));
            }
        });
        // The coin sale and magic spin shops get a null helper, unlike the coin shop.
        m_pInAppHelper.coinSaleSdkShopScreen = new BswShopSdk(m_pInAppHelper.activity, null, APP_NAME, SHOP_CONFIG_FOR_COINS_SALE, new GetShopList() {
            @Override
            public void onSuccess(ShopData[] shopData) {
                callNativeFunction(IN_APP_COINS_SALE_DATA, m_pInAppHelper.getShopDetailsGson(shopData));
            }
        });
        m_pInAppHelper.spinPurchaseSdkShopScreen = new BswShopSdk(m_pInAppHelper.activity, null, APP_NAME, SHOP_CONFIG_FOR_MAGIC_SPINS, new GetShopList() {
            @Override
            public void onSuccess(ShopData[] shopData) {
                callNativeFunction(IN_APP_MAGIC_SPINS_DATA, m_pInAppHelper.getShopDetailsGson(shopData));
            }
        });

        // Limited sale shops are created before setup starts, so they already exist when the
        // inventory listener walks all nine fields.
        m_pInAppHelper.initLimitedSaleConfig();

        try {
            // Once billing is set up, check the inventory for already owned items
            m_pInAppHelper.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A setup failure marks billing unsupported and skips the inventory query; if
                    // startSetup itself throws, the catch below leaves the flag as it was.
                    if (!result.isSuccess()) {
                        m_pInAppHelper.isBillingSupported = false;
                        return;
                    }
                    if (m_pInAppHelper.mHelper == null) return;
                    m_pInAppHelper.isBillingSupported = true;
                    // Get Products,Skus that is available to the user through
                    // queryInventoryAsync.
                    try {
                        // The result goes to mGotInventoryListener, which resends owned items for
                        // verification.
                        m_pInAppHelper.mHelper.queryInventoryAsync(m_pInAppHelper.mGotInventoryListener);
                    } catch (MyIllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (MyIllegalStateException | NullPointerException illegalStateException) {
        }

    }

    /**
     * Listener for the purchased inventory query;
     * every owned item of the shop screens is sent for verification.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // With a failed query or no helper, owned items are not rechecked on this run.
            if (mHelper == null || result.isFailure()) {
                return;
            }


            // Each owned item listed in any shop goes out for verification again, so a purchase
            // that was never consumed gets another chance at a 200 reply and consumption.
            checkForInventry(coinPurchaseSdkShopScreen, inventory);
            checkForInventry(coinSaleSdkShopScreen, inventory);
            checkForInventry(spinPurchaseSdkShopScreen, inventory);
            checkForInventry(limitedSale1ShopScreen, inventory);
            checkForInventry(limitedSale2ShopScreen, inventory);
            checkForInventry(limitedSale3ShopScreen, inventory);
            checkForInventry(limitedSale4ShopScreen, inventory);
            checkForInventry(limitedSale5ShopScreen, inventory);
            checkForInventry(limitedSale6ShopScreen, inventory);
        }
    };

    /**
     * Looks up every listed sku in the inventory; a sku listed in two shops is sent for
     * verification twice, and a null or empty shop list sends nothing.
     */
    private void checkForInventry(BswShopSdk bswShopSdkShopScreen, Inventory inventory) {
        if (bswShopSdkShopScreen != null && bswShopSdkShopScreen.getShopData() != null) {
            ArrayList<ShopData> shopDataList = bswShopSdkShopScreen.getShopData();
            if (shopDataList != null && !shopDataList.isEmpty()) {
                for (ShopData shopData : shopDataList) {
                    if (inventory.hasPurchase(shopData.getSkuId())) {
                        Purchase purchase = inventory.getPurchase(shopData.getSkuId());
                        if (purchase != null) {
                            verifyInAppPurchase(purchase);
                        }
                    }
                }
            }
        }
    }

    /*
     * For consuming the purchase i.e Coins
     */
    public void callConsumeAsync(Purchase purchase) throws MyIllegalStateException {
        // Without a helper the purchase is not consumed and nothing is reported; the outcome
        // otherwise arrives in mConsumeFinishedListener.
        if (mHelper != null) mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }

    /**
     * Get "onConsumeFinished" for call backs.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // The consumption outcome is only logged; no reply reaches native code either way.
            if (result.isSuccess()) {
                log("OnConsumeFinishedListener result.isSuccess");
            } else {
                log("OnConsumeFinishedListener  error");
            }
        }
    };

    /**
     * Starts the purchase flow for the given sku.
     */
    public static void onPurchase(String sku) {
        try {
            // All three conditions are needed: a helper, a successful setup and a sku; otherwise a
            // failure message goes to native code instead of a purchase flow.
            if (m_pInAppHelper.getmHelper() != null && m_pInAppHelper.isBillingSupported() && sku != null) {
                // Clears the helper's async-in-progress state so an earlier unfinished operation
                // does not block this launch.
                m_pInAppHelper.getmHelper().flagEndAsync();
                // The outcome arrives in mPurchaseFinishedListener; any exception thrown here is
                // dropped by the catch below.
                m_pInAppHelper.getmHelper().launchPurchaseFlow(m_pInAppHelper.activity, sku, IN_APP_RESPONSE,
                        m_pInAppHelper.mPurchaseFinishedListener);
            } else {
                m_pInAppHelper.showToast("In-App not Supported! Make sure you have updated version of Google Play");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Get "onIabPurchaseFinished" for call backs.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null result is treated as a generic failure.
            if (result == null) {
                showToast("Purchase Failed!");
                return;
            }
            if (result.isFailure()) {
                Log.i("InApp", "Purchase has failed Reason:" + result.getMessage());
                // Each known response code maps to its own message, and anything else gets the
                // generic one; all of them reach native code under IN_APP_FAILED through
                // showToast.
                if (result.getResponse() == 3) {
                    showToast("Billing Unavailable");
                } else if (result.getResponse() == 4) {
                    showToast("Item Unavailable");
                } else if (result.getResponse() == 5) {
                    showToast("Developer Error");
                } else if (result.getResponse() == 6) {
                    showToast("Purchase Failed!");
                } else if (result.getResponse() == 7) {
                    showToast("Item already owned");
                } else {
                    showToast("Purchase Failed!");
                }
            } else if (result.isSuccess()) {
                // Nothing is consumed or granted here; the purchase is only sent for verification,
                // and consumption waits for onPurchaseVerifiedFromServer.
                verifyInAppPurchase(purchase);
            }
        }
    };

    /**
     * Consumes only items a shop marks as consumable; a non-consumable stays owned, so the
     * inventory query after each later setup resends it for verification.
     */
    private void successfulPurchase(Purchase purchase) {
        if (isPurchaseConsumables(purchase)) {
            try {
                callConsumeAsync(purchase);
            } catch (MyIllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True if any of the nine shops lists the sku as consumable; a sku no shop lists counts as
     * non-consumable and is never consumed. Example: a sku listed as non-consumable in the coin
     * shop but consumable in limited sale 2 yields true, since the false from the first shop lets
     * the OR go on.
     */
    private boolean isPurchaseConsumables(Purchase purchase) {
        return (isPuchaseConsumable(purchase, coinPurchaseSdkShopScreen) || isPuchaseConsumable(purchase, coinSaleSdkShopScreen)
                || isPuchaseConsumable(purchase, spinPurchaseSdkShopScreen)
                || isPuchaseConsumable(purchase, limitedSale1ShopScreen))
                || isPuchaseConsumable(purchase, limitedSale2ShopScreen) || isPuchaseConsumable(purchase, limitedSale3ShopScreen) ||
                isPuchaseConsumable(purchase, limitedSale4ShopScreen) || isPuchaseConsumable(purchase, limitedSale5ShopScreen)
                || isPuchaseConsumable(purchase, limitedSale6ShopScreen);
    }

    /**
     * Within one shop only the first entry whose sku equals the purchase sku decides; the
     * comparison is exact and case-sensitive.
     */
    private boolean isPuchaseConsumable(Purchase purchase, BswShopSdk bswShopSdkShopScreen) {
        if (bswShopSdkShopScreen != null && bswShopSdkShopScreen.getShopData() != null)
            for (int i = 0; i < bswShopSdkShopScreen.getShopData().size(); i++) {
                ShopData shopData = bswShopSdkShopScreen.getShopData().get(i);
                if (purchase.getSku().equals(shopData.getSkuId())) {
                    return shopData.isConsumable();
                }
            }
        return false;
    }

    /**
     * this method shows the Purchase error message
     */
    private void showToast(String msg) {
        // Nothing is shown on the Android side; the message is forwarded to native code under
        // IN_APP_FAILED.
        m_pInAppHelper.callNativeFunction(IN_APP_FAILED, msg);
    }

    private static void log(String log) {
        Log.d("InAppHandler", log);
    }

    /**
     * Every reply to native code goes through here; the call is posted to the GL thread through
     * AppActivity, so callers on the UI thread or in billing callbacks return before the native
     * side sees the reply.
     */
    public void callNativeFunction(final String requestName, final String response) {
        AppActivity.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                log("callNativeFunction requestName = " + requestName + " response =  " + response);
                InAppHandler.sendResponseForInAppPurchase(requestName, response);
            }
        });
    }

    /**
     * Implemented in native code; receives the request name and response string of each reply.
     */
    private static native void sendResponseForInAppPurchase(final String requestName, final String response);

    /**
     * The whole Purchase object is serialized with Gson, and onPurchaseVerifiedFromServer parses
     * its string argument back into a Purchase with Gson, so the verified purchase must come back
     * in this same shape. A null purchase sends nothing.
     */
    private void verifyInAppPurchase(Purchase purchase) {
        try {
            if (purchase != null) {
                String purchaseJson = new Gson().toJson(purchase);
                log("OnIabPurchaseFinishedListener  purchaseJson = " + purchaseJson);
                callNativeFunction(IN_APP_VERIFY, purchaseJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        This function is called from the server purchase verification , purchase valid only if error code is 200(purchase complete)
        and if purchase ok but already consumed then we can ignore that response
     */
    private static void onPurchaseVerifiedFromServer(final String server_reponse_purchase_string, final int purchase_error_code) {
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The work runs on the UI thread; if parsing yields null nothing happens.
                    Purchase server_reponse_purchase = new Gson().fromJson(server_reponse_purchase_string, Purchase.class);
                    if (server_reponse_purchase == null) {
                        return;
                    }
                    // Only 200 reaches successfulPurchase; 10001, 400 and any other code leave the
                    // purchase unconsumed and send no reply to native code.
                    switch (purchase_error_code) {
                        case PURCHASE_ERROR_CODE_OK:
                            m_pInAppHelper.successfulPurchase(server_reponse_purchase);
                            break;
                        case PURCHASE_ERROR_CODE_OK_BUT_CONSUMED:
                            break;
                        case PURCHASE_ERROR_CODE_INVALID_TOKEN:
                        default:
                            break;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a shop key as eventName and comma-separated sku ids; the work moves to the UI thread,
     * and the reply is sent later under the caller's requestName.
     */
    public static void fetchItemPrice(String requestName, String eventName, String skuIds) {
        log("fetchItemPrice requestName = " + requestName + " , eventName = " + eventName + "  ,  skuIds = " + skuIds);
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BswShopSdk sdkShopScreen = null;
                    // An eventName that matches no key leaves sdkShopScreen null, and then no
                    // reply is sent at all.
                    switch (eventName) {
                        case SHOP_CONFIG_FOR_COINS:
                            sdkShopScreen = m_pInAppHelper.coinPurchaseSdkShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_COINS_SALE:
                            sdkShopScreen = m_pInAppHelper.coinSaleSdkShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_MAGIC_SPINS:
                            sdkShopScreen = m_pInAppHelper.spinPurchaseSdkShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_LIMITED_SALE_1:
                            sdkShopScreen = m_pInAppHelper.limitedSale1ShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_LIMITED_SALE_2:
                            sdkShopScreen = m_pInAppHelper.limitedSale2ShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_LIMITED_SALE_3:
                            sdkShopScreen = m_pInAppHelper.limitedSale3ShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_LIMITED_SALE_4:
                            sdkShopScreen = m_pInAppHelper.limitedSale4ShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_LIMITED_SALE_5:
                            sdkShopScreen = m_pInAppHelper.limitedSale5ShopScreen;
                            break;
                        case SHOP_CONFIG_FOR_LIMITED_SALE_6:
                            sdkShopScreen = m_pInAppHelper.limitedSale6ShopScreen;
                            break;
                    }
                    // The split is on bare commas with no trimming: "coins_1,coins_2" gives two
                    // ids, while "coins_1, coins_2" gives a second id with a leading space.
                    List<String> skuList = new ArrayList<>(Arrays.asList(skuIds.split(",")));
                    if (sdkShopScreen != null && skuList != null) {
                        // Prices come back asynchronously from the shop object, which is handed
                        // the current billing helper.
                        sdkShopScreen.getPrice(skuList, m_pInAppHelper.getmHelper(), new GetPrice() {
                            @Override
                            public void responseRecieved(HashMap<String, String> hashMap) {
                                // The sku map becomes a JSON string stored as a string value, so
                                // the reply looks like
                                // {"price_fetch":"shop_config","sku_map":"{\"coins_1\":\"...\"}"}
                                // and native code must parse sku_map a second time.
                                String pricesJson = new Gson().toJson(hashMap, HashMap.class);
                                JsonObject priceReply = new JsonObject();
                                priceReply.addProperty(EVENT_FOR_PRICE_FETCH_KEY, eventName);
                                priceReply.addProperty(SKU_MAP_KEY, pricesJson);
                                m_pInAppHelper.callNativeFunction(requestName, priceReply.toString());
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes the shop's stored list; a null shop, null list or empty list yields an empty
     * string.
     */
    private String getShopDetailsGson(BswShopSdk sdkShopScreen) {
        ArrayList<ShopData> shopDataList = null;
        if (sdkShopScreen != null)
            shopDataList = sdkShopScreen.getShopData();
        String shopDetails = "";
        if (shopDataList != null && !shopDataList.isEmpty()) {
            shopDetails = new Gson().toJson(shopDataList);
        }
        log("getShopDetailsGson = " + shopDetails);
        return shopDetails;
    }

    /**
     * Overload for the array handed to GetShopList callbacks; an empty array yields an empty
     * string.
     */
    private String getShopDetailsGson(ShopData[] shopData) {
        ArrayList<ShopData> shopDataList = new ArrayList<ShopData>(Arrays.asList(shopData));
        String shopDetails = "";
        if (shopDataList != null && !shopDataList.isEmpty()) {
            shopDetails = new Gson().toJson(shopDataList);
        }
        log("getShopDetailsGson = " + shopDetails);
        return shopDetails;
    }

    /**
     * Only the coin, coin sale and magic spin keys are recognized; limited-sale keys and any other
     * string return an empty string, as limited sales are read through getLimitedSaleDetails.
     */
    public static String getShopDetails(String remoteConfig) {
        String shopDetails = "";
        switch (remoteConfig) {
            case SHOP_CONFIG_FOR_COINS:
                shopDetails = m_pInAppHelper.getShopDetailsGson(m_pInAppHelper.coinPurchaseSdkShopScreen);
                break;
            case SHOP_CONFIG_FOR_COINS_SALE:
                shopDetails = m_pInAppHelper.getShopDetailsGson(m_pInAppHelper.coinSaleSdkShopScreen);
                break;
            case SHOP_CONFIG_FOR_MAGIC_SPINS:
                shopDetails = m_pInAppHelper.getShopDetailsGson(m_pInAppHelper.spinPurchaseSdkShopScreen);
                break;
        }
        log("remoteConfig = " + remoteConfig + ",  getShopDetails = " + shopDetails);
        return shopDetails;
    }

    /**
     * The six limited sale shops get neither helper nor listener, so their data reaches native
     * code only through the explicit pushes here and in isLimitedSaleStarted.
     */
    private void initLimitedSaleConfig() {
        limitedSale1ShopScreen = new BswShopSdk(activity, null, APP_NAME, SHOP_CONFIG_FOR_LIMITED_SALE_1, null);
        limitedSale2ShopScreen = new BswShopSdk(activity, null, APP_NAME, SHOP_CONFIG_FOR_LIMITED_SALE_2, null);
        limitedSale3ShopScreen = new BswShopSdk(activity, null, APP_NAME, SHOP_CONFIG_FOR_LIMITED_SALE_3, null);
        limitedSale4ShopScreen = new BswShopSdk(activity, null, APP_NAME, SHOP_CONFIG_FOR_LIMITED_SALE_4, null);
        limitedSale5ShopScreen = new BswShopSdk(activity, null, APP_NAME, SHOP_CONFIG_FOR_LIMITED_SALE_5, null);
        limitedSale6ShopScreen = new BswShopSdk(activity, null, APP_NAME, SHOP_CONFIG_FOR_LIMITED_SALE_6, null);

        try {
            // Pushed right after construction so a sale that checkIsSaleStarted already reports as
            // running reaches native code at startup; with none running the payload is an empty
            // string.
            callNativeFunction(IN_APP_LIMITED_SALE_DATA, getLimitedSaleDetails());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getLimitedSaleJson(BswShopSdk sdkShopScreen, String remoteConfig) {
        String limitedSaleDetails = "";
        if (sdkShopScreen != null) {
            // Converts the remaining time to seconds, kept in the variable named remainingHours: 2
            // hours and 30 minutes give 2*3600 + 30*60 = 9000.
            long remainingHours = sdkShopScreen.getRemainingHours() * 60L * 60L;
            long remainingMins = sdkShopScreen.getRemainingMins() * 60L;
            remainingHours = remainingHours + remainingMins;
            JsonObject limitedSaleJsonObject = new JsonObject();
            // shop_data is itself a JSON string stored as a string value; remote_config tells
            // native code which of the six sales this is.
            limitedSaleJsonObject.addProperty(SHOP_DATA_KEY, getShopDetailsGson(sdkShopScreen));
            limitedSaleJsonObject.addProperty(REMAINING_TIME_KEY, remainingHours);
            limitedSaleJsonObject.addProperty(REMOTE_CONFIG_KEY, remoteConfig);
            limitedSaleDetails = limitedSaleJsonObject.toString();
            log("limitedSaleDetails = " + limitedSaleDetails);
        }
        return limitedSaleDetails;
    }

    /**
     * Only one sale is reported: the first running one in order 1 to 6. If sales 2 and 4 are both
     * running, sale 2's details are returned and sale 4 is left out.
     */
    public static String getLimitedSaleDetails() {
        String limitedSaleDetails = "";
        if (m_pInAppHelper.limitedSale1ShopScreen != null && m_pInAppHelper.limitedSale1ShopScreen.checkIsSaleStarted()) {
            limitedSaleDetails = m_pInAppHelper.getLimitedSaleJson(m_pInAppHelper.limitedSale1ShopScreen, SHOP_CONFIG_FOR_LIMITED_SALE_1);
        } else if (m_pInAppHelper.limitedSale2ShopScreen != null && m_pInAppHelper.limitedSale2ShopScreen.checkIsSaleStarted()) {
            limitedSaleDetails = m_pInAppHelper.getLimitedSaleJson(m_pInAppHelper.limitedSale2ShopScreen, SHOP_CONFIG_FOR_LIMITED_SALE_2);
        } else if (m_pInAppHelper.limitedSale3ShopScreen != null && m_pInAppHelper.limitedSale3ShopScreen.checkIsSaleStarted()) {
            limitedSaleDetails = m_pInAppHelper.getLimitedSaleJson(m_pInAppHelper.limitedSale3ShopScreen, SHOP_CONFIG_FOR_LIMITED_SALE_3);
        } else if (m_pInAppHelper.limitedSale4ShopScreen != null && m_pInAppHelper.limitedSale4ShopScreen.checkIsSaleStarted()) {
            limitedSaleDetails = m_pInAppHelper.getLimitedSaleJson(m_pInAppHelper.limitedSale4ShopScreen, SHOP_CONFIG_FOR_LIMITED_SALE_4);
        } else if (m_pInAppHelper.limitedSale5ShopScreen != null && m_pInAppHelper.limitedSale5ShopScreen.checkIsSaleStarted()) {
            limitedSaleDetails = m_pInAppHelper.getLimitedSaleJson(m_pInAppHelper.limitedSale5ShopScreen, SHOP_CONFIG_FOR_LIMITED_SALE_5);
        } else if (m_pInAppHelper.limitedSale6ShopScreen != null && m_pInAppHelper.limitedSale6ShopScreen.checkIsSaleStarted()) {
            limitedSaleDetails = m_pInAppHelper.getLimitedSaleJson(m_pInAppHelper.limitedSale6ShopScreen, SHOP_CONFIG_FOR_LIMITED_SALE_6);
        }

        return limitedSaleDetails;
    }

    /**
     * Walks sales 1 to 6 and stops at the first that is already running or that starts for this
     * level. Example: levelNo "12", sale 1 idle with level "5", sale 2 idle with level "12": sale
     * 2 starts, its details are pushed, and sales 3 to 6 are not checked. If sale 1 is already
     * running, nothing new starts.
     */
    public static void startLimitedSale(String levelNo) {
        if (!m_pInAppHelper.isLimitedSaleStarted(m_pInAppHelper.limitedSale1ShopScreen, levelNo))
            if (!m_pInAppHelper.isLimitedSaleStarted(m_pInAppHelper.limitedSale2ShopScreen, levelNo))
                if (!m_pInAppHelper.isLimitedSaleStarted(m_pInAppHelper.limitedSale3ShopScreen, levelNo))
                    if (!m_pInAppHelper.isLimitedSaleStarted(m_pInAppHelper.limitedSale4ShopScreen, levelNo))
                        if (!m_pInAppHelper.isLimitedSaleStarted(m_pInAppHelper.limitedSale5ShopScreen, levelNo))
                            m_pInAppHelper.isLimitedSaleStarted(m_pInAppHelper.limitedSale6ShopScreen, levelNo);
    }

    /**
     * Returns true both for a sale already running and for one just started; only the latter
     * starts the sale and pushes details. Levels match only as exact strings, so "12" does not
     * match "012".
     */
    boolean isLimitedSaleStarted(BswShopSdk limitedSaleShopScreen, String levelNo) {
        if (limitedSaleShopScreen != null) {
            if (limitedSaleShopScreen.checkIsSaleStarted()) {
                return true;
            } else {
                String level = limitedSaleShopScreen.getLevel();
                log("getLevel = " + level);
                if (level != null && level.equals(levelNo)) {
                    limitedSaleShopScreen.startSale();
                    // When reached through startLimitedSale no earlier sale is running, so
                    // getLimitedSaleDetails reports this sale.
                    m_pInAppHelper.callNativeFunction(IN_APP_LIMITED_SALE_DATA, getLimitedSaleDetails());
                    return true;
                }
            }
        }
        return false;
    }
}
