/*
 * Robolectric tests of BswShopSdk_Amazon against the local shop server that GameServers feeds.
 * Constructing the SDK asks the server for g_shop_ids to find the config id of the named shop,
 * keeps that id in ShopSharedPrefrences, then fetches getShopDetail for the id and hands the items
 * to the listener, which appends them to reported. GameServers.shopCalls records each server
 * request in order, so tests check how many fetches happen as well as what arrives. Prices from an
 * IabHelper bound to a BillingService replace the server's prices in the kept data.
 */
package com.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortalor.rebus.piclex.InAppShopTest.FailingStore;
import com.telsalix.billing.utill.IabHelper;
import com.telsalix.structure.ShopData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.BillingService;
import standin.GameHost;
import standin.GameServers;

/** Job 24: BswShopSdk_Amazon, the shop SDK's class that asks the server for its config ids. */
@RunWith(RobolectricTestRunner.class)
public class BswShopSdkAmazonTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each listener delivery is appended, so the size counts deliveries.
     */
    private final List<ShopData[]> reported = new ArrayList<>();

    @Before
    public void setUp() {
        GameHost.prepare();
        // gold_shop maps to config id 21, which has two items; gold_2 is the non-consumable one.
        GameServers.setShopId("gold_shop", 21);
        GameServers.addShopItem(21, "gold_1", 2101, "coins", true, "$0.99", 10);
        GameServers.addShopItem(21, "gold_2", 2102, "coins", false, "$1.99", 20);
    }

    private BswShopSdk_Amazon open() {
        // No IabHelper is passed, so loading does no store price lookup.
        return new BswShopSdk_Amazon(app, null, "Piclex", "gold_shop", reported::add);
    }

    private static String skus(List<ShopData> items) {
        StringBuilder out = new StringBuilder();
        for (ShopData item : items) {
            // Each item prints as sku=price followed by a space, or "! " for a non-consumable, so
            // "gold_1=$0.99 gold_2=$1.99! " shows both prices and kinds.
            out.append(item.getSkuId()).append('=').append(item.getItemPrice()).append(item.isConsumable() ? " " : "! ");
        }
        return out.toString();
    }

    @Test
    public void loadsItsConfigThroughTheShopIdsAndKeepsIt() throws Exception {
        BswShopSdk_Amazon shop = open();
        assertTrue(GameHost.runUntil(() -> reported.size() == 1));
        assertEquals(Arrays.asList("g_shop_ids", "getShopDetail:21"), GameServers.shopCalls());
        assertEquals("gold_1=$0.99 gold_2=$1.99! ", skus(Arrays.asList(reported.get(0))));
        assertEquals("gold_1=$0.99 gold_2=$1.99! ", skus(shop.getShopData()));

        BillingService store = new BillingService(app);
        store.addProduct("gold_1", "$0.49", "10 gold");
        IabHelper helper = setUpHelper(store);
        List<HashMap<String, String>> prices = new ArrayList<>();
        // The store knows only gold_1, at $0.49: the answer holds just that price, and the kept
        // data takes it while gold_2 keeps the server's $1.99.
        shop.getPrice(Arrays.asList("gold_1", "gold_2"), helper, prices::add);
        assertTrue(GameHost.runUntil(() -> prices.size() == 1));
        assertEquals("{gold_1=$0.49}", prices.get(0).toString());
        assertEquals("gold_1=$0.49 gold_2=$1.99! ", skus(shop.getShopData()));

        // The new instance asks only for g_shop_ids; with the id still 21 it makes no
        // getShopDetail call and does not call the listener, yet still sees the store's $0.49, so
        // the items come from what was kept.
        shop.clearData();
        BswShopSdk_Amazon again = open();
        assertTrue(GameHost.runUntil(() -> GameServers.shopCalls().size() == 3));
        GameHost.settle();
        assertEquals("gold_1=$0.49 gold_2=$1.99! ", skus(again.getShopData()));
        assertEquals(Arrays.asList("g_shop_ids", "getShopDetail:21", "g_shop_ids"), GameServers.shopCalls());
        assertEquals(1, reported.size());
    }

    /**
     * Registers the store for the billing intent, then waits up to ten seconds for the helper's
     * setup to report success.
     */
    private IabHelper setUpHelper(BillingService store) throws Exception {
        GameHost.installStore(store);
        IabHelper helper = new IabHelper(app, "key");
        boolean[] setUp = new boolean[1];
        helper.startSetup(result -> setUp[0] = result.isSuccess());
        assertTrue(GameHost.runUntil(() -> setUp[0]));
        return helper;
    }

    @Test
    public void aPendingDownloadIsNotStartedTwice() {
        BswShopSdk_Amazon shop = open();
        // The id is stored before the items arrive; asking for data while the download is pending
        // returns null without starting a second getShopDetail.
        assertTrue(GameHost.runUntil(() -> ShopSharedPrefrences.getConfigId("gold_shop", app) == 21));
        assertNull(shop.getShopData());
        assertTrue(GameHost.runUntil(() -> reported.size() == 1));
        GameHost.settle();
        assertEquals(Arrays.asList("g_shop_ids", "getShopDetail:21"), GameServers.shopCalls());
    }

    @Test
    public void aFailedPriceQueryLetsTheNextCallFetchAgain() throws Exception {
        // With a store whose price query fails, both server calls happen but nothing is reported.
        FailingStore failing = new FailingStore(app);
        IabHelper helper = setUpHelper(failing);
        BswShopSdk_Amazon shop = new BswShopSdk_Amazon(app, helper, "Piclex", "gold_shop", reported::add);
        assertTrue(GameHost.runUntil(() -> GameServers.shopCalls().size() == 2));
        GameHost.settle();
        assertTrue(reported.isEmpty());

        failing.fails = false;
        // After the store recovers, the next getShopData still returns null but starts a new
        // fetch, which this time reaches the listener.
        assertNull(shop.getShopData());
        assertTrue(GameHost.runUntil(() -> reported.size() == 1));
    }

    @Test
    public void noConfigOrOneMissingFromTheIdsGivesNothingUntilTheServerKnowsIt() {
        // With no config name the SDK has nothing to look up and returns null.
        assertNull(new BswShopSdk_Amazon(app, null, "Piclex", null, reported::add).getShopData());

        // silver_shop is absent from the ids, so only g_shop_ids is called; once the server maps
        // it, getShopData returns null and starts a fetch that delivers.
        BswShopSdk_Amazon shop = new BswShopSdk_Amazon(app, null, "Piclex", "silver_shop", reported::add);
        assertTrue(GameHost.runUntil(() -> GameServers.shopCalls().size() == 1));
        GameHost.settle();
        GameServers.setShopId("silver_shop", 21);
        assertNull(shop.getShopData());
        assertTrue(GameHost.runUntil(() -> reported.size() == 1));
    }

    @Test
    public void aNewIdWithoutItemsLeavesItEmptyUntilAskedAgain() {
        open();
        assertTrue(GameHost.runUntil(() -> reported.size() == 1));
        // A changed id is fetched by the next instance, but with no items under 22 nothing is
        // reported; once an item exists, getShopData returns null and starts a fetch whose
        // delivery holds only gold_3.
        GameServers.setShopId("gold_shop", 22);

        BswShopSdk_Amazon shop = open();
        assertTrue(GameHost.runUntil(() -> GameServers.shopCalls().contains("getShopDetail:22")));
        GameHost.settle();
        assertEquals(1, reported.size());
        GameServers.addShopItem(22, "gold_3", 2201, "coins", true, "$2.99", 30);
        assertNull(shop.getShopData());

        assertTrue(GameHost.runUntil(() -> reported.size() == 2));
        assertEquals("gold_3=$2.99 ", skus(shop.getShopData()));
    }
}
