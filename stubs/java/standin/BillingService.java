// Stand-in for the Google Play store's In-app Billing v3 service (what binds for
// "com.android.vending.billing.InAppBillingService.BIND"), held in this process.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The store: the products and prices runs and tests add, and the purchases users own until they
 * are consumed. Its purchase screen ({@link PurchaseScreen}) answers unpaid: the user does not pay.
 * Only test code can make a user pay, by overriding {@link #userPays(String)} in a subclass.
 *
 * How the host registers it (Robolectric, before AppActivity starts; without it there is no store
 * and billing setup reports BILLING_UNAVAILABLE):
 * <pre>
 *   BillingService store = new BillingService(app);   // or a test subclass
 *   store.addProduct("coins_100", "$0.99", "100 coins");
 *   Intent intent = BillingService.bindIntent();
 *   ResolveInfo info = new ResolveInfo();
 *   info.serviceInfo = new ServiceInfo();
 *   info.serviceInfo.packageName = "com.android.vending";
 *   info.serviceInfo.name = BillingService.class.getName();
 *   shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
 *   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
 *           new ComponentName("com.android.vending", BillingService.class.getName()), store);
 * </pre>
 * A purchase: IabHelper sends the buy intent's PendingIntent with startIntentSenderForResult
 * (request code 7330); under Robolectric the PurchaseScreen intent it holds shows up as the next
 * started activity (shadowOf(app).getNextStartedActivity()). The host runs
 * Robolectric.buildActivity(PurchaseScreen.class, thatIntent).setup() and hands the screen's result
 * (shadowOf(screen).getResultCode(), getResultIntent()) to AppActivity.onActivityResult(7330, ...).
 */
public class BillingService extends IInAppBillingService.Stub {
    private static final String TAG = "BillingService";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String SIGNATURE = "standin-unsigned";

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_PACKAGE = "packageName";

    private static volatile BillingService current;

    private final Context context;
    // sku -> {price, title}
    private final Map<String, String[]> products = new LinkedHashMap<>();
    // packageName + "/" + sku -> purchase JSON, while owned
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private int orderCount;
    private int intentCount;

    public BillingService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        current = this;
    }

    /** The most recently created store (the purchase screen reaches the store through it). */
    public static BillingService current() {
        return current;
    }

    /** The intent IabHelper binds with; register the service for exactly this one. */
    public static Intent bindIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /** Puts a product (an in-app item) on sale, or changes its price and title. */
    public synchronized void addProduct(String sku, String price, String title) {
        Log.i(TAG, "addProduct " + sku + " " + price + " " + title);
        products.put(sku, new String[]{price, title});
    }

    /** Whether the user pays on the purchase screen. The store's user never does; tests override. */
    protected boolean userPays(String sku) {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        Log.i(TAG, "getSkuDetails " + apiVersion + " " + packageName + " " + type + " " + skus);
        Bundle answer = new Bundle();
        if (apiVersion < 3 || !ITEM_TYPE_INAPP.equals(type)) {
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String[] product = products.get(sku);
            if (product == null) continue;
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", ITEM_TYPE_INAPP)
                        .put("price", product[0])
                        .put("title", product[1])
                        .put("description", product[1])
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Log.i(TAG, "getBuyIntent " + apiVersion + " " + packageName + " " + sku + " " + type + " " + developerPayload);
        Bundle answer = new Bundle();
        int response = buyCheck(apiVersion, packageName, sku, type);
        answer.putInt("RESPONSE_CODE", response);
        if (response == RESULT_OK) {
            Intent screen = new Intent(context, PurchaseScreen.class)
                    .putExtra(EXTRA_SKU, sku)
                    .putExtra(EXTRA_PAYLOAD, developerPayload)
                    .putExtra(EXTRA_PACKAGE, packageName);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++intentCount, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Log.i(TAG, "getBuyIntent -> " + response);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases " + apiVersion + " " + packageName + " " + type + " " + continuationToken);
        Bundle answer = new Bundle();
        if (apiVersion < 3 || !ITEM_TYPE_INAPP.equals(type)) {
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (!purchase.optString("packageName").equals(packageName)) continue;
            items.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add(SIGNATURE);
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        Log.i(TAG, "getPurchases -> " + items);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + apiVersion + " " + packageName + " " + purchaseToken);
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            JSONObject purchase = entry.getValue();
            if (purchase.optString("packageName").equals(packageName)
                    && purchase.optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(entry.getKey());
                Log.i(TAG, "consumePurchase -> consumed " + purchase.optString("productId"));
                return RESULT_OK;
            }
        }
        Log.i(TAG, "consumePurchase -> not owned");
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * The purchase screen's answer for its intent: null when the user does not pay (backs out),
     * else the result data (RESPONSE_CODE, and on success the purchase data and signature).
     */
    synchronized Intent answerPurchase(Intent request) {
        String sku = request.getStringExtra(EXTRA_SKU);
        String payload = request.getStringExtra(EXTRA_PAYLOAD);
        String packageName = request.getStringExtra(EXTRA_PACKAGE);
        Log.i(TAG, "purchase screen " + packageName + " " + sku + " " + payload);
        int response = buyCheck(3, packageName, sku, ITEM_TYPE_INAPP);
        Intent data = new Intent();
        if (response != RESULT_OK) {
            data.putExtra("RESPONSE_CODE", response);
            return data;
        }
        if (!userPays(sku)) {
            Log.i(TAG, "purchase screen: user did not pay for " + sku);
            return null;
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject()
                    .put("orderId", "standin.order." + (++orderCount))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload == null ? "" : payload)
                    .put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(packageName + "/" + sku, purchase);
        Log.i(TAG, "purchase screen: paid " + purchase);
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
        return data;
    }

    private int buyCheck(int apiVersion, String packageName, String sku, String type) {
        if (apiVersion < 3 || !ITEM_TYPE_INAPP.equals(type)) return RESULT_BILLING_UNAVAILABLE;
        if (sku == null || !products.containsKey(sku)) return RESULT_ITEM_UNAVAILABLE;
        if (owned.containsKey(packageName + "/" + sku)) return RESULT_ITEM_ALREADY_OWNED;
        return RESULT_OK;
    }
}
