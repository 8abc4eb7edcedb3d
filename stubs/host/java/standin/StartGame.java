/*
 * The start: Robolectric, the Android host here, creates MyApp and launches AppActivity from the
 * manifest with the stand-ins in place, runs the main looper until the startup work is done, then
 * prints each call the native game received. Run it with the command in README.md.
 */
package standin;

import com.nortalor.rebus.piclex.AppActivity;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        GameHost.prepare();
        // What the game's shop server and the store sell (their stand-ins hold nothing by themselves).
        GameServers.addShopItem(1, "coins_100", 101, "coins", true, "$0.99", 100);
        GameServers.addShopItem(1, "coins_500", 102, "coins", true, "$3.99", 500);
        GameServers.addShopItem(2, "coins_sale_1000", 201, "coins", true, "$4.99", 1000);
        GameServers.addShopItem(3, "magic_spins_10", 301, "spins", true, "$1.99", 10);
        BillingService store = new BillingService(RuntimeEnvironment.getApplication());
        store.addProduct("coins_100", "$0.99", "100 coins");
        store.addProduct("coins_500", "$3.99", "500 coins");
        GameHost.installStore(store);

        AppActivity activity = GameHost.launch().get();
        GameHost.runUntil(() -> GameHost.nativeCalls("InAppHandler.sendResponseForInAppPurchase").size() >= 4);
        GameHost.settle();

        System.out.println("---- calls the native game received (" + activity.getClass().getSimpleName() + " started) ----");
        for (String[] call : NativeCalls.all()) {
            System.out.println(call[0] + Arrays.toString(Arrays.copyOfRange(call, 1, call.length)));
        }
    }
}
