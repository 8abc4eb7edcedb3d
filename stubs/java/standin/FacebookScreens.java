/*
 * The Facebook screens (login, share, game request, app invite) that the Facebook SDK stand-in starts for
 * result, and the answers a user gives on them. The SDK stand-in opens a screen with open(); a run or test
 * hands the app its answer (an Intent built here) as the activity result of that screen.
 *
 * Request codes: login 64206, share 64207, game request 64210, app invite 64213 (0xface plus the SDK's
 * feature offsets). The started Intent names the component <app package>/com.facebook.FacebookActivity,
 * with EXTRA_FEATURE and what was asked (EXTRA_PERMISSIONS, the content fields, ...).
 * Answers: RESULT_OK with loginAnswer/shareAnswer/gameRequestAnswer/appInviteAnswer -> onSuccess;
 * RESULT_CANCELED (data may be null) -> onCancel; error(message), with any result code -> onError with
 * that message; a result code other than OK/CANCELED -> onError.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FacebookScreens {
    private static final String TAG = "FacebookScreens";

    public static final String SCREEN_CLASS = "com.facebook.FacebookActivity";

    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int GAME_REQUEST_CODE = 0xface + 4;
    public static final int APP_INVITE_REQUEST_CODE = 0xface + 7;

    public static final String FEATURE_LOGIN = "login";
    public static final String FEATURE_SHARE = "share";
    public static final String FEATURE_GAME_REQUEST = "game_request";
    public static final String FEATURE_APP_INVITE = "app_invite";

    // What a screen is asked (extras of the started Intent).
    public static final String EXTRA_FEATURE = "feature";
    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_LOGIN_TYPE = "login_type";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_CONTENT_TITLE = "content_title";
    public static final String EXTRA_CONTENT_DESCRIPTION = "content_description";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_PHOTO_CAPTIONS = "photo_captions";
    public static final String EXTRA_PHOTO_BITMAPS = "photo_bitmaps";
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_OBJECT_ID = "object_id";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_APPLINK_URL = "applink_url";
    public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

    // What a screen answers (extras of the result Intent).
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_GRANTED_PERMISSIONS = "granted_permissions";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    /** Game request: the recipients (asked and answered). */
    public static final String EXTRA_TO = "to";

    private static final Map<Integer, Intent> asked = new HashMap<Integer, Intent>();

    private FacebookScreens() {
    }

    /** Used by the SDK stand-in: starts the screen for this feature for result and remembers what it asked. */
    public static void open(Activity activity, int requestCode, String feature, Bundle askedExtras) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), SCREEN_CLASS);
        intent.putExtras(askedExtras);
        intent.putExtra(EXTRA_FEATURE, feature);
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        synchronized (asked) {
            asked.put(requestCode, intent);
        }
        Log.i(TAG, "open " + feature + " (request " + requestCode + ") " + intent.getExtras());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The Intent the last screen opened under this request code was started with, or null. */
    public static Intent lastAsked(int requestCode) {
        synchronized (asked) {
            Intent intent = asked.get(requestCode);
            return intent == null ? null : new Intent(intent);
        }
    }

    /**
     * The user signs in as userId and grants these permissions (a declined one is left out): Facebook
     * issues the token (FacebookGraph) and the answer carries every permission the user has granted the app.
     */
    public static Intent loginAnswer(String userId, String token, String... grantedPermissions) {
        List<String> granted = new ArrayList<String>(FacebookGraph.issueToken(userId, token, grantedPermissions));
        Intent answer = new Intent();
        answer.putExtra(EXTRA_USER_ID, userId);
        answer.putExtra(EXTRA_ACCESS_TOKEN, token);
        answer.putStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS, new ArrayList<String>(granted));
        return answer;
    }

    /**
     * The user sends the asked game request: Facebook creates request requestId from the signed-in user
     * to these recipients (none given: the asked ones) and the answer carries its id and recipients.
     */
    public static Intent gameRequestAnswer(String requestId, String... recipients) {
        Intent request = lastAsked(GAME_REQUEST_CODE);
        List<String> to = new ArrayList<String>(Arrays.asList(recipients));
        if (to.isEmpty() && request != null && request.getStringArrayListExtra(EXTRA_TO) != null) {
            to.addAll(request.getStringArrayListExtra(EXTRA_TO));
        }
        if (request != null) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            FacebookGraph.addAppRequest(requestId, FacebookSdk.getApplicationId(),
                    token == null ? null : token.getUserId(), request.getStringExtra(EXTRA_MESSAGE),
                    request.getStringExtra(EXTRA_DATA), to.toArray(new String[0]));
            JSONObject stored = FacebookGraph.storedAppRequest(requestId);
            put(stored, "action_type", request.getStringExtra(EXTRA_ACTION_TYPE));
            put(stored, "object_id", request.getStringExtra(EXTRA_OBJECT_ID));
            put(stored, "title", request.getStringExtra(EXTRA_TITLE));
        }
        Intent answer = new Intent();
        answer.putExtra(EXTRA_REQUEST_ID, requestId);
        answer.putStringArrayListExtra(EXTRA_TO, new ArrayList<String>(to));
        return answer;
    }

    /**
     * The user posts the asked share content. With a postId, Facebook records the post (FacebookGraph)
     * from the signed-in user; null means the screen returned no post id.
     */
    public static Intent shareAnswer(String postId) {
        Intent request = lastAsked(SHARE_REQUEST_CODE);
        if (postId != null && request != null) {
            JSONObject fields = new JSONObject();
            Bundle extras = request.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals(EXTRA_FEATURE) && !key.equals(EXTRA_APPLICATION_ID)) {
                    put(fields, key, value);
                }
            }
            ArrayList<String> captions = request.getStringArrayListExtra(EXTRA_PHOTO_CAPTIONS);
            if (captions != null) {
                put(fields, "photo_count", captions.size());
                put(fields, "caption", captions.isEmpty() ? null : captions.get(0));
                ArrayList<Bitmap> bitmaps = request.getParcelableArrayListExtra(EXTRA_PHOTO_BITMAPS);
                Bitmap first = bitmaps == null || bitmaps.isEmpty() ? null : bitmaps.get(0);
                if (first != null) {
                    put(fields, "width", first.getWidth());
                    put(fields, "height", first.getHeight());
                }
            }
            AccessToken token = AccessToken.getCurrentAccessToken();
            FacebookGraph.addPost(postId, token == null ? null : token.getUserId(), fields);
        }
        Intent answer = new Intent();
        answer.putExtra(EXTRA_POST_ID, postId);
        return answer;
    }

    /** The user completes the app invite. */
    public static Intent appInviteAnswer() {
        Intent answer = new Intent();
        answer.putExtra("didComplete", true);
        return answer;
    }

    /** The screen fails with this message (onError, whatever the result code). */
    public static Intent error(String message) {
        Intent answer = new Intent();
        answer.putExtra(EXTRA_ERROR, message);
        return answer;
    }

    static void reset() {
        synchronized (asked) {
            asked.clear();
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
