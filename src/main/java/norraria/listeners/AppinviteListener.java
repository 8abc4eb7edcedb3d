/*
 * Receives an app invite's outcome: a result bundle on success, a cancellation, or a
 * FacebookException.
 */
package norraria.listeners;

import android.os.Bundle;

import com.facebook.FacebookException;

public interface AppinviteListener {
    void onSuccess(Bundle data);
    void onCancel();
    void onFail(FacebookException exception);
}
