/*
 * Checks InAppHandler's shop and purchase flow under Robolectric. Shop configs are fetched from
 * GameServers, priced through the installed BillingService, cached in SQLite and shared
 * preferences, and delivered to native through InAppHandler.sendResponseForInAppPurchase. Each
 * test installs a store before launching, because the launch starts the fetches. The shop helper
 * reads back what native received under one request name, and awaitShop polls until enough
 * payloads have arrived. A purchase goes through onPurchase, then the purchase screen answered by
 * GameHost, then a server verdict injected through verified, which decides whether the purchase is
 * consumed. Limited-sale tests read and rewrite the sale start times kept in preferences.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telsalix.BswShopSdk;
import com.telsalix.com.telsalix.utility.DBHelper;
import com.telsalix.servicehandler.BswShopServerInteraction;
import com.telsalix.structure.ShopData;

import org.cocos2dx.lib.NativeCalls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.BillingService;
import standin.GameHost;
import standin.GameServers;
import standin.PurchaseScreen;
import standin.RemoteConfigServer;

/** Jobs 20-23: shop loading, prices, purchases and limited sales through InAppHandler. */
@RunWith(RobolectricTestRunner.class)
public class InAppShopTest {
    /**
     * Failure text that native receives when no store is installed.
     */
    private static final String NO_BILLING = "In-App not Supported! Make sure you have updated version of Google Play";

    /** A store whose user pays (test code only). */
    static class PayingStore extends BillingService {
        PayingStore(Context context) {
            super(context);
        }

        /**
         * Makes every purchase screen end paid, unlike the plain BillingService used in
         * unpaidPurchaseScreenEndsInPurchaseFailed.
         */
        @Override
        protected boolean userPays(String sku) {
            return true;
        }
    }

    /** A store whose price listings fail until told otherwise. */
    public static class FailingStore extends BillingService {
        /**
         * Volatile because the test flips it while shop fetches may still be running off the test
         * thread.
         */
        public volatile boolean fails = true;

        public FailingStore(Context context) {
            super(context);
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            // The error bundle carries RESPONSE_CODE 6 and is returned only while fails is set;
            // after that the parent store's listing answers.
            Bundle error = new Bundle();
            error.putInt("RESPONSE_CODE", 6);
            return fails ? error : super.getSkuDetails(apiVersion, packageName, type, skus);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private BillingService store;

    @Before
    public void setUp() {
        GameHost.prepare();
        // Config 1 is the coin shop, 2 the sale shop and 3 the spins shop. Only coin shop items
        // take store prices: coins_100 arrives at the store's $1.49, while coins_sale keeps the
        // server's $4.99.
        GameServers.addShopItem(1, "coins_100", 101, "coins", true, "$0.99", 100);
        GameServers.addShopItem(1, "no_ads", 102, "remove_ads", false, "$2.99", 1);
        GameServers.addShopItem(2, "coins_sale", 201, "coins", true, "$4.99", 1000);
        GameServers.addShopItem(3, "spins_10", 301, "spins", true, "$1.99", 10);
    }

    private void install(BillingService billing) {
        store = billing;
        // spins_10 is not a store product, yet its shop still reaches native with the server
        // price.
        store.addProduct("coins_100", "$1.49", "100 coins");
        store.addProduct("no_ads", "$3.49", "No ads");
        store.addProduct("coins_sale", "$5.99", "1000 coins");
        GameHost.installStore(store);
    }

    /** Launches and waits until the coin shop has reached native. */
    private ActivityController<AppActivity> launchShop() {
        // Counting earlier payloads makes a relaunch wait for a new coin shop instead of matching
        // one from a previous launch.
        int before = shop("in_app_coin_shop_data").size();
        ActivityController<AppActivity> controller = GameHost.launch();
        assertTrue(GameHost.runUntil(() -> shop("in_app_coin_shop_data").size() > before));
        // Lets the other shops and any follow-up work finish before the caller checks anything.
        GameHost.settle();
        return controller;
    }

    /** The payloads native received under this InAppHandler request name. */
    private static List<String> shop(String name) {
        List<String> found = new ArrayList<>();
        // Each recorded native call is a pair of request name and payload.
        for (String[] call : GameHost.nativeCalls("InAppHandler.sendResponseForInAppPurchase")) {
            if (call[0].equals(name)) found.add(call[1]);
        }
        return found;
    }

    private static List<String> awaitShop(String name, int count) {
        assertTrue(name, GameHost.runUntil(() -> shop(name).size() >= count));
        return shop(name);
    }

    /** "sku=price,..." of a shop JSON array. */
    private static String prices(String json) throws Exception {
        JSONArray items = new JSONArray(json);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            // For example, two items give "coins_100=$1.49,no_ads=$3.49", with no trailing comma.
            out.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString("skuId"))
                    .append('=').append(items.getJSONObject(i).getString("itemPrice"));
        }
        return out.toString();
    }

    private List<String> owned() throws Exception {
        // Asks the store, at API version 3, for this package's unconsumed in-app SKUs; consuming a
        // purchase removes it from this list.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /** What the native game does once its server has checked a purchase. */
    private static void verified(String purchaseJson, int code) throws Exception {
        // Reflection is needed because the callback is not public; the receiver is null because
        // the method is static.
        Method m = InAppHandler.class.getDeclaredMethod("onPurchaseVerifiedFromServer", String.class, int.class);
        m.setAccessible(true);
        m.invoke(null, purchaseJson, code);
    }

    private static void restart(ActivityController<AppActivity> controller) {
        // Tears the activity down and clears recorded native calls, so the next launch's payloads
        // are counted from zero while the cached shop data stays.
        controller.pause().stop().destroy();
        NativeCalls.clear();
    }

    @Test
    public void shopLoadsItemsWithStorePricesForNative() throws Exception {
        install(new BillingService(app));
        launchShop();

        assertEquals("coins_100=$1.49,no_ads=$3.49", prices(shop("in_app_coin_shop_data").get(0)));
        assertEquals("coins_sale=$4.99", prices(awaitShop("in_app_coin_sale_data", 1).get(0)));
        assertEquals("spins_10=$1.99", prices(awaitShop("in_app_magic_spin_data", 1).get(0)));
        assertEquals(shop("in_app_coin_shop_data").get(0), InAppHandler.getShopDetails("shop_config"));
        assertEquals(shop("in_app_coin_sale_data").get(0), InAppHandler.getShopDetails("saleshop_config"));
        assertEquals(shop("in_app_magic_spin_data").get(0), InAppHandler.getShopDetails("magicspinshop_config"));
        // Limited-sale configs and unknown names give an empty string rather than shop data.
        assertEquals("", InAppHandler.getShopDetails("l_sale_1"));
        assertEquals("", InAppHandler.getShopDetails("other"));
    }

    @Test
    public void sameConfigIdReadsSqliteAndANewIdFetchesAgain() throws Exception {
        install(new BillingService(app));
        ActivityController<AppActivity> first = launchShop();
        String coins = InAppHandler.getShopDetails("shop_config");
        String spins = awaitShop("in_app_magic_spin_data", 1).get(0);
        restart(first);
        // Marks how many server calls were made before the relaunch.
        int calls = GameServers.shopCalls().size();

        ActivityController<AppActivity> second = GameHost.launch();
        assertEquals(coins, InAppHandler.getShopDetails("shop_config"));
        assertEquals(spins, InAppHandler.getShopDetails("magicspinshop_config"));
        List<String> again = GameServers.shopCalls().subList(calls, GameServers.shopCalls().size());
        // Unchanged config ids are served from SQLite, with no server call for configs 1, 2 or 3.
        assertFalse(again.contains("getShopDetail:1") || again.contains("getShopDetail:2") || again.contains("getShopDetail:3"));

        GameServers.addShopItem(4, "coins_200", 401, "coins", true, "$1.99", 200);
        // A new remote id makes the next launch fetch config 4 and replace the coin shop.
        RemoteConfigServer.set("shop_config", "4");
        restart(second);
        launchShop();
        assertTrue(GameServers.shopCalls().contains("getShopDetail:4"));
        assertEquals("coins_200=$1.99", prices(InAppHandler.getShopDetails("shop_config")));
    }

    @Test
    public void fetchItemPriceSendsTheStorePricesAndStoresThem() throws Exception {
        install(new BillingService(app));
        launchShop();
        // Changes the store price after the shop has loaded, so the reply must come from a fresh
        // store query.
        store.addProduct("coins_100", "$0.79", "100 coins");

        // unknown is not a store product, so sku_map holds only the two listed items.
        InAppHandler.fetchItemPrice("price_reply", "shop_config", "coins_100,no_ads,unknown");
        JSONObject reply = new JSONObject(awaitShop("price_reply", 1).get(0));
        assertEquals("shop_config", reply.getString("price_fetch"));
        JSONObject skuMap = new JSONObject(reply.getString("sku_map"));
        assertEquals(2, skuMap.length());
        assertEquals("$0.79", skuMap.getString("coins_100"));
        assertEquals("$3.49", skuMap.getString("no_ads"));
        // The new price is written both to the cached shop JSON and to the SQLite row.
        assertEquals("coins_100=$0.79,no_ads=$3.49", prices(InAppHandler.getShopDetails("shop_config")));
        ShopData stored = DBHelper.getInstance(app, "shop_config").getShopDataFromTable("shop_config").get(0);
        assertEquals("$0.79", stored.getItemPrice());
    }

    @Test
    public void aFailedPriceQueryLeavesTheShopToBeFetchedAgain() throws Exception {
        FailingStore failing = new FailingStore(app);
        install(failing);
        GameHost.launch();
        // Waits only for the server fetch; the failing price query then sends nothing to native.
        assertTrue(GameHost.runUntil(() -> GameServers.shopCalls().contains("getShopDetail:1")));
        GameHost.settle();
        assertTrue(shop("in_app_coin_shop_data").isEmpty());

        failing.fails = false;
        // The first read after a failed load returns empty and starts the fetch again, and its
        // result arrives asynchronously.
        assertEquals("", InAppHandler.getShopDetails("shop_config"));
        assertEquals("coins_100=$1.49,no_ads=$3.49", prices(awaitShop("in_app_coin_shop_data", 1).get(0)));
    }

    @Test
    public void aShopWithoutAConfigHasNoItems() {
        // With a null config, getShopData is null rather than an empty list.
        assertNull(new BswShopSdk(app, null, "Piclex", null, null).getShopData());
    }

    @Test
    public void unpaidPurchaseScreenEndsInPurchaseFailed() {
        install(new BillingService(app));
        AppActivity activity = launchShop().get();

        InAppHandler.onPurchase("coins_100");
        // The purchase opens PurchaseScreen for a result, using the IN_APP_RESPONSE request code.
        ShadowActivity.IntentForResult screen = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(InAppHandler.IN_APP_RESPONSE, screen.requestCode);
        assertEquals(PurchaseScreen.class.getName(), screen.intent.getComponent().getClassName());
        GameHost.answerPurchaseScreen(activity);

        // An unpaid answer reports failure and never asks native to verify.
        assertEquals("Purchase Failed!", awaitShop("in_app_failed", 1).get(0));
        assertTrue(shop("in_app_verify").isEmpty());
    }

    @Test
    public void storeRefusalsReachNativeAsTheirMessages() {
        install(new PayingStore(app));
        AppActivity activity = launchShop().get();

        // gems_1 is not a store product, so it fails at once without a screen.
        InAppHandler.onPurchase("gems_1");
        assertEquals("Item Unavailable", awaitShop("in_app_failed", 1).get(0));
        InAppHandler.onPurchase("no_ads");
        GameHost.answerPurchaseScreen(activity);
        // no_ads stays owned after this purchase, so buying it again is refused as already owned.
        awaitShop("in_app_verify", 1);
        InAppHandler.onPurchase("no_ads");
        assertEquals("Item already owned", awaitShop("in_app_failed", 2).get(1));
        // No purchase screen is left pending after the refusals.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withoutAStoreBillingIsUnsupported() {
        AppActivity activity = GameHost.launch().get();

        // With no store installed, the purchase fails with NO_BILLING and no screen opens.
        InAppHandler.onPurchase("coins_100");

        assertEquals(NO_BILLING, awaitShop("in_app_failed", 1).get(0));
        assertFalse(activity.inAppHandler.isBillingSupported());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        install(new PayingStore(app));
        AppActivity activity = launchShop().get();

        InAppHandler.onPurchase("coins_100");
        GameHost.answerPurchaseScreen(activity);
        String purchase = awaitShop("in_app_verify", 1).get(0);
        assertEquals("coins_100", new JSONObject(purchase).getString("sku"));
        assertEquals(List.of("coins_100"), owned());

        // Status 200 makes the handler consume the purchase; consuming happens asynchronously, so
        // the test polls until the owned list is empty.
        verified(purchase, 200);
        assertTrue(GameHost.runUntil(() -> {
            try {
                return owned().isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(shop("in_app_failed").isEmpty());
    }

    @Test
    public void onlyA200ConsumesAndOnlyAConsumableAndOwnedItemsAreVerifiedAtStart() throws Exception {
        install(new PayingStore(app));
        ActivityController<AppActivity> controller = launchShop();
        InAppHandler.onPurchase("coins_100");
        GameHost.answerPurchaseScreen(controller.get());
        InAppHandler.onPurchase("no_ads");
        GameHost.answerPurchaseScreen(controller.get());
        List<String> purchases = awaitShop("in_app_verify", 2);

        // None of these codes is 200, so coins_100 stays owned; no_ads also stays owned after a
        // 200 because it is not consumable.
        for (int code : new int[]{400, 404, 502, 10001, 10002}) {
            verified(purchases.get(0), code);
        }
        verified(purchases.get(1), 200);
        GameHost.settle();
        assertEquals(List.of("coins_100", "no_ads"), owned());

        restart(controller);
        // At the next launch, each purchase still owned is sent to native for verification again,
        // in the order coins_100 then no_ads.
        GameHost.launch();
        List<String> again = awaitShop("in_app_verify", 2);
        assertEquals("coins_100", new JSONObject(again.get(0)).getString("sku"));
        assertEquals("no_ads", new JSONObject(again.get(1)).getString("sku"));
    }

    private void loadSales() {
        // Configs 11, 12 and 13 become l_sale_1, l_sale_2 and l_sale_3, for levels 5, 7 and 7,
        // lasting 2, 3 and 4 hours.
        GameServers.addShopItem(11, "sale_a", 1101, "coins", true, "$0.49", 300);
        GameServers.setLimitedSale(11, 2, "5");
        GameServers.addShopItem(12, "sale_b", 1201, "coins", true, "$0.59", 400);
        GameServers.setLimitedSale(12, 3, "7");
        GameServers.addShopItem(13, "sale_c", 1301, "coins", true, "$0.69", 500);
        GameServers.setLimitedSale(13, 4, "7");
        GameHost.launch();
        // Loading is complete once a level is stored for each of the three sale configs.
        assertTrue(GameHost.runUntil(() -> salePrefs().contains("l_sale_1_level")
                && salePrefs().contains("l_sale_2_level") && salePrefs().contains("l_sale_3_level")));
    }

    private SharedPreferences salePrefs() {
        // Preferences file, opened in private mode 0, that holds sale levels and start times.
        return app.getSharedPreferences("com.telsalix.shop_store", 0);
    }

    @Test
    public void limitedSaleStartsForItsLevel() throws Exception {
        loadSales();

        InAppHandler.startLimitedSale("5");

        // Native already got one limited-sale payload while loading, so the started sale is the
        // second.
        String sale = awaitShop("in_app_limited_sale_data", 2).get(1);
        JSONObject json = new JSONObject(sale);
        assertEquals("sale_a=$0.49", prices(json.getString("shop_data")));
        // remaining_time is in seconds, so a fresh 2 hour sale gives 7200.
        assertEquals(2 * 3600, json.getLong("remaining_time"));
        assertEquals("l_sale_1", json.getString("remote_config"));
        assertEquals(sale, InAppHandler.getLimitedSaleDetails());
    }

    @Test
    public void aRunningSaleHoldsBackLaterOnesUntilItsHoursEnd() throws Exception {
        loadSales();
        // Level 9 matches no sale, and once l_sale_1 is running the level 7 start is held back, so
        // only level 5 adds a payload.
        InAppHandler.startLimitedSale("9");
        InAppHandler.startLimitedSale("5");
        InAppHandler.startLimitedSale("7");
        GameHost.settle();
        assertEquals(2, shop("in_app_limited_sale_data").size());
        assertEquals("l_sale_1", new JSONObject(InAppHandler.getLimitedSaleDetails()).getString("remote_config"));

        // Moving the start 25 hours back ends the 2 hour sale, so its details read empty.
        moveSaleStartBack("l_sale_1", 25);
        assertEquals("", InAppHandler.getLimitedSaleDetails());

        // With l_sale_1 over, a level 7 start goes through and gets l_sale_2 with its 3 hours,
        // although l_sale_3 also has level 7.
        InAppHandler.startLimitedSale("7");
        JSONObject json = new JSONObject(awaitShop("in_app_limited_sale_data", 3).get(2));
        assertEquals("l_sale_2", json.getString("remote_config"));
        assertEquals(3 * 3600, json.getLong("remaining_time"));

        // Moving the start back exactly 3 hours uses up l_sale_2's whole duration, so the details
        // are empty again.
        moveSaleStartBack("l_sale_2", 3);
        assertEquals("", InAppHandler.getLimitedSaleDetails());
    }

    private void moveSaleStartBack(String config, int hours) {
        long start = salePrefs().getLong(config + "_limited_sales", 0);
        // Start times are milliseconds stored under <config>_limited_sales; 1000L keeps the
        // product in long arithmetic, so 25 hours becomes 90,000,000 ms without int overflow.
        salePrefs().edit().putLong(config + "_limited_sales", start - hours * 3600 * 1000L).commit();
    }

    @Test
    public void serverErrorsLeaveAShopEmptyUntilItIsAskedAgain() throws Exception {
        // Points the spins shop at config 9, which the server does not hold yet.
        RemoteConfigServer.set("magicspinshop_config", "9");
        install(new BillingService(app));
        // Every shop request now goes to the error URL, and the launch waits until at least nine
        // request bodies have been sent there.
        BswShopServerInteraction.changeUrl(GameServers.errorUrl());
        GameHost.launch();
        assertTrue(GameHost.runUntil(() -> GameServers.requestBodies(GameServers.errorUrl()).size() >= 9));
        GameHost.settle();
        assertTrue(shop("in_app_coin_shop_data").isEmpty());

        BswShopServerInteraction.changeUrl(GameServers.shopUrl());
        // Back on the shop URL, an empty read starts the fetch again, and the coin shop then
        // arrives.
        assertEquals("", InAppHandler.getShopDetails("shop_config"));
        assertEquals("coins_100=$1.49,no_ads=$3.49", prices(awaitShop("in_app_coin_shop_data", 1).get(0)));

        assertEquals("", InAppHandler.getShopDetails("magicspinshop_config"));
        assertTrue(GameHost.runUntil(() -> GameServers.shopCalls().contains("getShopDetail:9")));
        GameHost.settle();
        // Config 9 still has no items, so nothing reaches native.
        assertTrue(shop("in_app_magic_spin_data").isEmpty());
        GameServers.addShopItem(9, "spins_50", 901, "spins", true, "$4.99", 50);
        // Once an item exists, asking again fetches and delivers it.
        assertEquals("", InAppHandler.getShopDetails("magicspinshop_config"));
        assertEquals("spins_50=$4.99", prices(awaitShop("in_app_magic_spin_data", 1).get(0)));
    }
}
