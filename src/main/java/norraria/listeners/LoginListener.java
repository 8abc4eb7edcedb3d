/*
 * Reports how a login ended: success, cancellation, or a FacebookException.
 */
package norraria.listeners;

import com.facebook.FacebookException;

public interface LoginListener {
    void onLoginSuccess();
    void onLoginCancel();
    void onLoginException(FacebookException e);
}
