/*
 * Share outcome callbacks; ShareImageAndLink reports a missing login and Graph errors through
 * onShareException.
 */
package norraria.listeners;

import com.facebook.FacebookException;

public interface ShareListener {
    void onShareSuccess();
    void onShareCancel();
    void onShareException(FacebookException e);
}
