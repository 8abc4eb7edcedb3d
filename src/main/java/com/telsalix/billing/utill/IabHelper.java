/*
 * Callers must call startSetup once and wait for its listener to report success before calling
 * queryInventoryAsync, consumeAsync or launchPurchaseFlow, because each of these first checks
 * setupDone and a live service. All three share one gate: flagStartAsync records an operation name
 * and bumps asyncGeneration, and the matching endAsync clears the name only if that generation is
 * still current. A purchase stores its request code, generation and listener under the object
 * lock. The store's screen answers through the Activity's onActivityResult, which must pass the
 * answer to handleActivityResult to finish the purchase. Every store reply is a Bundle whose
 * RESPONSE_CODE is read by responseCode.
 */
package com.telsalix.billing.utill;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives the store's In-app Billing v3 service: binds to it, reads owned purchases and store
 * listings, starts the store's purchase screen and consumes purchases.
 *
 * Setup and purchase results come on the main thread; inventory queries and consumption run on a
 * background thread and their listeners are called on the main looper. Only one asynchronous
 * operation may run at a time (a purchase counts as one until its activity result is handled).
 * Purchases are not verified here: the game's server verifies them.
 */
public class IabHelper {
    /**
     * Package-visible because IabResult.isSuccess compares against it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * This is the store's code, but it is also used here when no billing service resolves or
     * binding fails.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes mark failures detected by this class rather than reported by the store.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    private static final String TAG = "IabHelper";
    /**
     * Passed to every service call. Setup asks isBillingSupported for this version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * BIND_PACKAGE is set on the intent so it names the store's package. bindService rejects
     * implicit service intents on current Android.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BIND_PACKAGE = "com.android.vending";
    /**
     * The largest number of skus sent in one getSkuDetails call.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Bundle keys of the billing service's requests and answers. They must match the service's
     * spelling exactly.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";

    /**
     * Holds the application context when there is one, so the helper does not hold on to an
     * Activity.
     */
    private final Context context;
    // Kept as given; the game's server checks purchases, so it is not used for verification here.
    private final String base64PublicKey;
    /**
     * Carries results from worker threads back to the main thread. It also posts setup and
     * purchase failures, so those listeners run after the calling method has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the connection callbacks write it on the main thread while worker threads
     * read it in queryInventory and consume.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Never reset, so a second startSetup on the same helper always throws, even if the first one
     * failed.
     */
    private boolean setupStarted;
    /**
     * True only after isBillingSupported answered OK. It is cleared when the service disconnects,
     * and after that every operation throws in checkSetupDone.
     */
    private volatile boolean setupDone;

    // The running asynchronous operation (null when none) and a number identifying it, so that a
    // finishing operation only clears its own flag.
    private String asyncOperation;
    /**
     * Example: a query gets 1, flagEndAsync is called, then consume gets 2. When the query's
     * posted endAsync(1) runs, consume stays marked as running.
     */
    private int asyncGeneration;

    /**
     * Starts at -1 and is not reset after a purchase, so a later result carrying the same code
     * still matches.
     */
    private int purchaseRequestCode = -1;
    /**
     * Generation of the launched purchase. handleActivityResult ends it once the screen answers.
     */
    private int purchaseOperation;
    /**
     * Read and set to null under the lock in handleActivityResult, so a purchase result reaches
     * its listener at most once.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        /**
         * Called with the same Purchase object that was passed to consumeAsync, whatever the
         * result.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * info is null unless the store reported OK and the purchase data parsed.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Falls back to ctx as given when it has no application context.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Binds to the store's billing service and asks whether in-app items are supported. Without a
     * store on the device the listener gets BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) throws MyIllegalStateException {
        // Checked before anything else, so a retry after any failure needs a new IabHelper.
        if (setupStarted) throw new MyIllegalStateException("IabHelper setup was already started.");
        setupStarted = true;
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BIND_PACKAGE);
        // Resolves the intent first, so a missing service is reported without calling bindService.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            Log.d(TAG, "startSetup: no billing service");
            // Posted rather than called directly, so the listener runs after startSetup returns,
            // just as it does on the onServiceConnected path.
            deliverSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // The system calls these methods on the main thread. Once bound, the connection is kept
        // for the helper's lifetime.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface returns null for a null binder; the check below handles that case.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                String packageName = context.getPackageName();
                if (service == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device.");
                } else {
                    try {
                        // A blocking call into the store's process, made on the main thread.
                        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // Set before the listener runs, so the listener can start an operation
                            // straight away.
                            setupDone = true;
                            result = new IabResult(response, "Setup successful.");
                        } else {
                            result = new IabResult(response, "In-app billing v3 not supported for " + packageName);
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing.");
                    }
                }
                Log.d(TAG, "setup finished: " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "billing service disconnected");
                // The binding stays active, so the system may call onServiceConnected again later.
                // That call checks support again and calls the setup listener once more.
                setupDone = false;
                service = null;
            }
        };
        // A false return means the system could not bind. The listener then gets the same
        // unavailable result as when no service resolved.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            deliverSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Reads owned purchases and the listings of owned skus only, with no extra skus.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws MyIllegalStateException {
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Reads the owned purchases and, when querySkuDetails, the store listings of the owned skus and
     * of moreSkus. The listener gets a null inventory when the query failed.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) throws MyIllegalStateException {
        // Setup is checked before the gate, so a helper that is not set up throws without marking
        // an operation as running.
        checkSetupDone("queryInventory");
        final int operation = flagStartAsync("queryInventory");
        // Copies moreSkus so that later changes by the caller cannot reach the worker thread. A
        // null list becomes an empty one.
        final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<>(moreSkus);
        // The binder calls block, so each query runs on its own new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                // Inventory may be partly filled when the query fails, but the listener only gets
                // it on success.
                final IabResult result = queryInventory(inventory, querySkuDetails, skus);
                Log.d(TAG, "inventory query finished: " + result);
                // endAsync runs on the main thread just before the listener, so the listener can
                // start the next operation.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync(operation);
                        if (listener != null)
                            listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }, "IabHelper-queryInventory").start();
    }

    /**
     * The purchase is validated inside consume, so a null or non-inapp purchase still takes the
     * gate and reports through the listener.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws MyIllegalStateException {
        checkSetupDone("consume");
        final int operation = flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                Log.d(TAG, "consume finished: " + result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync(operation);
                        if (listener != null) listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    /**
     * Asks the store for a buy intent and starts its purchase screen for result with requestCode;
     * the answer arrives through handleActivityResult. When the store refuses, the listener gets
     * the store's response code (on the main looper).
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws MyIllegalStateException {
        checkSetupDone("launchPurchaseFlow");
        // The gate taken here stays held while the purchase screen is open, until
        // handleActivityResult ends it.
        int operation = flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // Sends an empty developer payload. This blocking call runs on the caller's thread.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = responseCode(buyIntentBundle);
            // A null bundle makes responseCode return BAD_RESPONSE, so it fails in the first
            // branch below.
            PendingIntent pendingIntent = buyIntentBundle == null ? null : (PendingIntent) buyIntentBundle.getParcelable(BUY_INTENT);
            // The response code is checked first, so a store refusal is reported even when the
            // intent is also missing.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(response, "Unable to buy item " + sku);
            } else if (pendingIntent == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for item " + sku);
            } else {
                // Stored under the lock before the screen starts. handleActivityResult reads these
                // fields under the same lock when the answer arrives.
                synchronized (this) {
                    purchaseRequestCode = requestCode;
                    purchaseOperation = operation;
                    purchaseListener = listener;
                }
                Log.d(TAG, "launching purchase screen for " + sku);
                // The answer comes back to act's onActivityResult with requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching the purchase flow.");
        }
        // Needed when startIntentSenderForResult threw after the listener was stored.
        // purchaseRequestCode keeps its new value.
        synchronized (this) {
            purchaseListener = null;
        }
        // Frees the gate before the posted listener runs.
        endAsync(operation);
        Log.d(TAG, "purchase not started: " + failure);
        final IabResult result = failure;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * Takes the purchase screen's answer. Returns false when requestCode is not the one of the
     * purchase flow, true otherwise (the pending purchase listener, if any, gets the result).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws MyIllegalStateException {
        OnIabPurchaseFinishedListener listener;
        synchronized (this) {
            // An answer with another request code is left alone, and the pending purchase is kept.
            if (requestCode != purchaseRequestCode) return false;
            // If the service disconnected while the screen was open, this throws before the
            // listener is cleared or the gate is ended.
            checkSetupDone("handleActivityResult");
            listener = purchaseListener;
            purchaseListener = null;
            // A matching code with no pending listener, for example an answer that was already
            // handled, is claimed but ignored.
            if (listener == null) return true;
        }
        // Ends the gate before the listener runs, so the listener can start consuming at once.
        endAsync(purchaseOperation);

        IabResult result;
        Purchase purchase = null;
        // Cancel is tested before data, so a cancel with null data still reports a user
        // cancellation.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else if (resultCode == Activity.RESULT_OK) {
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Purchase data or signature missing.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else {
            // Any other result code, such as a custom user-defined code, is reported with that
            // code in the message.
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response: " + resultCode);
        }
        Log.d(TAG, "purchase finished: " + result);
        // Runs on the thread that called handleActivityResult, not through mainHandler.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Ends whatever asynchronous operation is marked as running. */
    public synchronized void flagEndAsync() {
        // Clears the name without checking the generation. The old operation's later endAsync then
        // clears it again only if no new operation has started.
        asyncOperation = null;
    }

    private synchronized int flagStartAsync(String operation) throws MyIllegalStateException {
        if (asyncOperation != null) {
            throw new MyIllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        // Pre-increment, so the first operation gets 1.
        return ++asyncGeneration;
    }

    private synchronized void endAsync(int operation) {
        // A stale number, from an operation replaced after flagEndAsync and a new start, changes
        // nothing.
        if (operation == asyncGeneration) asyncOperation = null;
    }

    private void checkSetupDone(String operation) throws MyIllegalStateException {
        // Both are needed: service is set before isBillingSupported runs, so it is non-null even
        // when billing turned out to be unsupported.
        if (!setupDone || service == null) {
            throw new MyIllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
    }

    private void deliverSetup(final OnIabSetupFinishedListener listener, final IabResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Runs on the query's worker thread. It pages through owned purchases, then fetches listings
     * in batches, and returns at the first failure.
     */
    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        String packageName = context.getPackageName();
        try {
            String continuationToken = null;
            do {
                // The first call passes a null token. Each answer may carry a token for the next
                // page.
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> items = owned.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                // Purchase i takes signature i, so there may be more signatures than purchase data
                // but not fewer. items is only checked for presence.
                if (items == null || data == null || signatures == null || signatures.size() < data.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() answer lacks the purchase lists.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // Inventory keys purchases by sku, so a later purchase of the same sku
                    // replaces an earlier one.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                }
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));

            if (querySkuDetails) {
                // LinkedHashSet drops duplicates and keeps owned skus first. Example: owned [a]
                // with moreSkus [a, b] gives [a, b].
                Set<String> skuSet = new LinkedHashSet<>(inventory.getOwnedSkus());
                skuSet.addAll(moreSkus);
                List<String> skus = new ArrayList<>(skuSet);
                // Example: 45 skus are sent as batches of 20, 20 and 5. Math.min cuts the last
                // subList at the list's end.
                for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
                    Bundle query = new Bundle();
                    query.putStringArrayList(ITEM_ID_LIST,
                            new ArrayList<>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
                    Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                    ArrayList<String> list = details == null ? null : details.getStringArrayList(DETAILS_LIST);
                    // A missing list is a failure. It carries the store's code when the store
                    // reported an error, and BAD_RESPONSE otherwise, because responseCode treats
                    // an absent code as OK.
                    if (list == null) {
                        int response = responseCode(details);
                        return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                                "Error refreshing inventory (querying prices of items).");
                    }
                    for (String json : list) {
                        inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                    }
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    private IabResult consume(Purchase purchase) {
        // Checked before any service call, so an invalid purchase fails at once with a negative
        // code.
        if (purchase == null || !ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Only in-app items can be consumed.");
        }
        // Purchase reads token and falls back to purchaseToken, so an empty value means neither
        // key was present.
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing its token: " + purchase.getSku());
        }
        try {
            // A blocking call, which is why consume runs on the consumeAsync worker thread.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Consumed " + purchase.getSku());
            }
            return new IabResult(response, "Error consuming " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku());
        }
    }

    /** The store's RESPONSE_CODE (an int, or a long on some store versions); absent means OK. */
    private static int responseCode(Bundle bundle) {
        // A missing bundle counts as a bad response, not as OK.
        if (bundle == null) return IABHELPER_BAD_RESPONSE;
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        if (code instanceof Long) return (int) ((Long) code).longValue();
        // Any other type, such as a String, counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }
}
