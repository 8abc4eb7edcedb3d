/*
 * Callback contract for a Facebook operation that reports cancellation, success carrying a
 * requesId and target player ids, or failure with a FacebookException.
 */
package norraria.listeners;

import com.facebook.FacebookException;

import java.util.List;

public interface InvitedFriendsIdsListener {
    public static class InvitedFriendsData {
        public String requesId;
        public List<String> toPlayerIds;
    }
    void onCancel();
    void onSuccess(InvitedFriendsData invitedFriendsData);
    void onFail(FacebookException exception);
}
