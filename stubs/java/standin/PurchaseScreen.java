// Stand-in for the Google Play store's purchase screen (what a billing buy intent opens); it
// answers for the user from BillingService.current().
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Finishes at once with the store's answer for the sku in its intent: RESULT_CANCELED when the
 * user does not pay (backs out), RESULT_OK with RESPONSE_CODE 0 and the purchase data when the user
 * pays, RESULT_OK with the store's error code when the item can't be bought (unknown, already
 * owned). The host runs it with Robolectric.buildActivity(PurchaseScreen.class, intent).setup().
 */
public class PurchaseScreen extends Activity {
    private static final String TAG = "PurchaseScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Log.i(TAG, "onCreate " + (request == null ? null : request.getExtras()));
        BillingService store = BillingService.current();
        Intent answer = store == null || request == null ? null : store.answerPurchase(request);
        if (answer == null) {
            Log.i(TAG, "result CANCELED");
            setResult(RESULT_CANCELED);
        } else {
            Log.i(TAG, "result OK " + answer.getExtras());
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
