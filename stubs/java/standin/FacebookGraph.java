/*
 * The Facebook side for the Facebook SDK stand-in: a small in-memory Graph that runs and tests fill
 * (users, friendships, app users, invitable friends, app requests, posts, issued tokens) and that answers
 * Graph requests as JSON like the Graph API does ({"error":{"code","type","message"}} on an error).
 * It also keeps the app events the SDK's AppEventsLogger sends.
 */
package standin;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FacebookGraph {
    private static final String TAG = "FacebookGraph";

    private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, Set<String>> friendships = new HashMap<String, Set<String>>();
    private static final Set<String> appUsers = new LinkedHashSet<String>();
    private static final Map<String, List<JSONObject>> invitableFriends = new HashMap<String, List<JSONObject>>();
    private static final Map<String, JSONObject> appRequests = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, List<String>> requestRecipients = new HashMap<String, List<String>>();
    private static final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> tokenUsers = new HashMap<String, String>();
    private static final Set<String> expiredTokens = new HashSet<String>();
    private static final Map<String, Set<String>> grants = new HashMap<String, Set<String>>();
    private static final List<JSONObject> appEvents = new ArrayList<JSONObject>();
    private static long nextId = 1000000001L;

    private FacebookGraph() {
    }

    // ---------------------------------------------------------------- filling (runs and tests)

    /** Clears the Graph, the screens' asked content and the SDK's current token. */
    public static void reset() {
        synchronized (FacebookGraph.class) {
            users.clear();
            friendships.clear();
            appUsers.clear();
            invitableFriends.clear();
            appRequests.clear();
            requestRecipients.clear();
            posts.clear();
            tokenUsers.clear();
            expiredTokens.clear();
            grants.clear();
            appEvents.clear();
            nextId = 1000000001L;
        }
        FacebookScreens.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    /** A user and their fields (name, first_name, last_name, email, gender, picture, ...). */
    public static synchronized void addUser(String id, JSONObject fields) {
        JSONObject user = copy(fields == null ? new JSONObject() : fields);
        put(user, "id", id);
        users.put(id, user);
    }

    /** Makes these users friends of userId (both ways). */
    public static synchronized void addFriends(String userId, String... friendIds) {
        for (String friendId : friendIds) {
            friendsOf(userId).add(friendId);
            friendsOf(friendId).add(userId);
        }
    }

    /** These users play the game (a user who signs in to the app plays it too). */
    public static synchronized void addAppUser(String... userIds) {
        appUsers.addAll(Arrays.asList(userIds));
    }

    /** A friend of userId who can be invited ({"id": invite token, "name", "picture", ...}). */
    public static synchronized void addInvitableFriend(String userId, JSONObject friend) {
        List<JSONObject> list = invitableFriends.get(userId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            invitableFriends.put(userId, list);
        }
        list.add(copy(friend));
    }

    /** An app request (game request) id from fromUserId to toUserIds, sent by the app applicationId. */
    public static synchronized void addAppRequest(String id, String applicationId, String fromUserId,
            String message, String data, String... toUserIds) {
        JSONObject request = new JSONObject();
        put(request, "id", id);
        JSONObject application = new JSONObject();
        put(application, "id", applicationId);
        put(request, "application", application);
        put(request, "from", userRef(fromUserId));
        put(request, "message", message);
        put(request, "data", data);
        appRequests.put(id, request);
        requestRecipients.put(id, new ArrayList<String>(Arrays.asList(toUserIds)));
        Log.i(TAG, "app request " + id + " from " + fromUserId + " to " + Arrays.toString(toUserIds));
    }

    /** A post id by fromUserId with these fields. */
    public static synchronized void addPost(String id, String fromUserId, JSONObject fields) {
        JSONObject post = copy(fields == null ? new JSONObject() : fields);
        put(post, "id", id);
        put(post, "from", userRef(fromUserId));
        posts.put(id, post);
        Log.i(TAG, "post " + id + " " + post);
    }

    /**
     * Facebook issues token to userId, who grants the app these permissions on top of earlier grants
     * (creating the user if unknown); returns every permission the user has granted the app.
     */
    public static synchronized Set<String> issueToken(String userId, String token, String... permissions) {
        if (!users.containsKey(userId)) {
            addUser(userId, null);
        }
        Set<String> granted = grants.get(userId);
        if (granted == null) {
            granted = new LinkedHashSet<String>();
            grants.put(userId, granted);
        }
        granted.addAll(Arrays.asList(permissions));
        tokenUsers.put(token, userId);
        expiredTokens.remove(token);
        Log.i(TAG, "token issued to " + userId + " with " + granted);
        return new LinkedHashSet<String>(granted);
    }

    /** An earlier sign-in: issues the token and makes it the SDK's current token. */
    public static void signIn(String userId, String token, String... permissions) {
        Set<String> granted = issueToken(userId, token, permissions);
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId, granted));
    }

    /** The token stops working (requests with it get error 190). */
    public static synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    // ---------------------------------------------------------------- reading (runs and tests)

    /** Every post, oldest first. */
    public static synchronized List<JSONObject> posts() {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject post : posts.values()) {
            all.add(copy(post));
        }
        return all;
    }

    /** An app request as stored with its remaining recipients ("to": [ids]), or null once deleted. */
    public static synchronized JSONObject appRequest(String id) {
        JSONObject request = appRequests.get(id);
        if (request == null) {
            return null;
        }
        JSONObject out = copy(request);
        put(out, "to", new JSONArray(requestRecipients.get(id)));
        return out;
    }

    /** The app events received, oldest first: {"app_id", "event", "params": {...}}. */
    public static synchronized List<JSONObject> appEvents() {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject event : appEvents) {
            all.add(copy(event));
        }
        return all;
    }

    // ---------------------------------------------------------------- used by the SDK stand-in

    /** An app event sent by AppEventsLogger. */
    public static synchronized void recordAppEvent(String applicationId, String eventName, Bundle parameters) {
        JSONObject event = new JSONObject();
        put(event, "app_id", applicationId);
        put(event, "event", eventName);
        JSONObject params = new JSONObject();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                put(params, key, JSONObject.wrap(parameters.get(key)));
            }
        }
        put(event, "params", params);
        appEvents.add(event);
        Log.i(TAG, "app event " + event);
    }

    /** Answers one Graph request (method GET/POST/DELETE, path like "/me/friends" or "123") with token. */
    public static synchronized JSONObject answer(String method, String path, Bundle params, String token) {
        JSONObject answer = answerRequest(method, path == null ? "" : path, params == null ? new Bundle() : params, token);
        Log.i(TAG, method + " " + path + " -> " + answer);
        return answer;
    }

    static synchronized JSONObject storedAppRequest(String id) {
        return appRequests.get(id);
    }

    private static JSONObject answerRequest(String method, String path, Bundle params, String token) {
        String clean = path.startsWith("/") ? path.substring(1) : path;
        if (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        String[] parts = clean.split("/");
        if (clean.isEmpty() || parts.length > 2) {
            return error(100, "GraphMethodException", "Unknown path components: /" + clean);
        }
        if (token == null || token.isEmpty()) {
            return error(104, "OAuthException", "An access token is required to request this resource.");
        }
        if (expiredTokens.contains(token)) {
            return error(190, "OAuthException", "Error validating access token: Session has expired.");
        }
        String me = tokenUsers.get(token);
        if (me == null) {
            return error(190, "OAuthException", "Invalid OAuth access token.");
        }
        String id = parts[0].equals("me") ? me : parts[0];
        if (parts.length == 2) {
            if (!id.equals(me)) {
                return unsupported(method, id);
            }
            return edge(method, me, parts[1], params);
        }
        return node(method, id, me, params);
    }

    private static JSONObject edge(String method, String me, String edge, Bundle params) {
        String fields = params.getString("fields");
        if ("GET".equals(method) && ("friends".equals(edge) || "invitable_friends".equals(edge))) {
            if (!isGranted(me, "user_friends")) {
                return missingPermission("user_friends");
            }
            if ("friends".equals(edge)) {
                return friendsEdge(me, fields);
            }
            JSONArray data = new JSONArray();
            List<JSONObject> invitable = invitableFriends.get(me);
            if (invitable != null) {
                for (JSONObject friend : invitable) {
                    data.put(select(friend, fields, null));
                }
            }
            JSONObject answer = new JSONObject();
            put(answer, "data", data);
            return answer;
        }
        if ("POST".equals(method) && ("feed".equals(edge) || "photos".equals(edge) || "videos".equals(edge))) {
            if (!isGranted(me, "publish_actions")) {
                return missingPermission("publish_actions");
            }
            return publish(me, edge, params);
        }
        return error(100, "GraphMethodException", "Unknown path components: /" + edge);
    }

    private static JSONObject publish(String me, String edge, Bundle params) {
        if ("feed".equals(edge) && params.getString("message") == null && params.getString("link") == null) {
            return error(100, "OAuthException", "(#100) Missing message or attachment");
        }
        if ("photos".equals(edge)) {
            Object picture = params.get("picture");
            boolean hasBytes = picture instanceof byte[] && ((byte[]) picture).length > 0;
            if (!hasBytes && params.getString("url") == null) {
                return error(324, "OAuthException", "(#324) Requires upload file");
            }
        }
        if ("videos".equals(edge) && params.getString("file_url") == null) {
            return error(100, "OAuthException", "(#100) Requires a video: file_url");
        }
        long seq = nextId++;
        String id = "feed".equals(edge) ? me + "_" + seq : String.valueOf(seq);
        JSONObject fields = new JSONObject();
        put(fields, "type", edge);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof byte[]) {
                put(fields, key + "_bytes", ((byte[]) value).length);
            } else if (value != null) {
                put(fields, key, value.toString());
            }
        }
        addPost(id, me, fields);
        JSONObject answer = new JSONObject();
        put(answer, "id", id);
        return answer;
    }

    private static JSONObject node(String method, String id, String me, Bundle params) {
        String fields = params.getString("fields");
        if (users.containsKey(id)) {
            return "GET".equals(method) ? userView(id, me, fields) : unsupported(method, id);
        }
        if (posts.containsKey(id)) {
            JSONObject post = posts.get(id);
            if ("GET".equals(method)) {
                return select(post, fields, null);
            }
            if ("DELETE".equals(method)) {
                if (!me.equals(post.optJSONObject("from") == null ? null : post.optJSONObject("from").optString("id"))) {
                    return error(200, "OAuthException", "(#200) Permissions error");
                }
                posts.remove(id);
                return success();
            }
            return unsupported(method, id);
        }
        String requestId = id;
        String recipient = null;
        int underscore = id.indexOf('_');
        if (!appRequests.containsKey(id) && underscore > 0) {
            requestId = id.substring(0, underscore);
            recipient = id.substring(underscore + 1);
        }
        JSONObject request = appRequests.get(requestId);
        List<String> to = requestRecipients.get(requestId);
        if (request == null || (recipient != null && !to.contains(recipient))) {
            return unsupported(method, id);
        }
        JSONObject from = request.optJSONObject("from");
        boolean isSender = from != null && me.equals(from.optString("id", null));
        String viewer = recipient != null ? recipient : (to.contains(me) ? me : null);
        if (!isSender && !me.equals(viewer)) {
            return unsupported(method, id);
        }
        if ("GET".equals(method)) {
            JSONObject view = copy(request);
            put(view, "id", id);
            if (viewer != null) {
                put(view, "to", userRef(viewer));
            }
            return select(view, fields, null);
        }
        if ("DELETE".equals(method)) {
            if (viewer != null) {
                to.remove(viewer);
            } else {
                to.clear();
            }
            if (to.isEmpty()) {
                appRequests.remove(requestId);
                requestRecipients.remove(requestId);
            }
            Log.i(TAG, "app request " + id + " deleted, recipients left " + to);
            return success();
        }
        return unsupported(method, id);
    }

    /** A user's fields as the viewer me sees them: email only to the user with "email" granted. */
    private static JSONObject userView(String id, String me, String fields) {
        JSONObject stored = users.get(id);
        JSONObject view = new JSONObject();
        for (String field : fieldNames(fields == null ? "id,name" : fields)) {
            if ("id".equals(field)) {
                put(view, "id", id);
            } else if ("email".equals(field)) {
                if (id.equals(me) && isGranted(me, "email") && stored.has("email")) {
                    put(view, "email", stored.opt("email"));
                }
            } else if ("friends".equals(field) && !stored.has("friends")) {
                if (id.equals(me) && isGranted(me, "user_friends")) {
                    put(view, "friends", friendsEdge(me, null));
                }
            } else if (stored.has(field)) {
                put(view, field, stored.opt(field));
            }
        }
        return view;
    }

    /** The user's friends who play the game, with the total number of friends. */
    private static JSONObject friendsEdge(String me, String fields) {
        JSONArray data = new JSONArray();
        Set<String> friends = friendsOf(me);
        for (String friendId : friends) {
            if ((appUsers.contains(friendId) || grants.containsKey(friendId)) && users.containsKey(friendId)) {
                data.put(userView(friendId, me, fields));
            }
        }
        JSONObject summary = new JSONObject();
        put(summary, "total_count", friends.size());
        // Lists come back whole in "data" with no "paging" object, unlike the Graph API, which
        // splits long lists into pages reached through cursors.
        JSONObject answer = new JSONObject();
        put(answer, "data", data);
        put(answer, "summary", summary);
        return answer;
    }

    /** The object limited to the requested fields (all of it when none are named); the id always. */
    private static JSONObject select(JSONObject object, String fields, String defaultFields) {
        String wanted = fields != null ? fields : defaultFields;
        if (wanted == null) {
            return copy(object);
        }
        JSONObject view = new JSONObject();
        put(view, "id", object.opt("id"));
        for (String field : fieldNames(wanted)) {
            if (object.has(field)) {
                put(view, field, object.opt(field));
            }
        }
        return view;
    }

    /** "id,name,picture.type(large),friends{name}" -> [id, name, picture, friends]. */
    private static List<String> fieldNames(String fields) {
        List<String> names = new ArrayList<String>();
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : (fields + ",").toCharArray()) {
            if (c == '{' || c == '(') {
                depth++;
            } else if (c == '}' || c == ')') {
                depth--;
            }
            if (c == ',' && depth == 0) {
                String name = current.toString().trim();
                int cut = name.length();
                // Only the top-level name is kept, so a modifier such as picture.type(large) or a
                // nested selection such as friends{name} is ignored and the stored value is
                // returned as it is, unlike the Graph API, which applies them to the answer.
                for (char stop : new char[]{'.', '{', '('}) {
                    int at = name.indexOf(stop);
                    if (at >= 0 && at < cut) {
                        cut = at;
                    }
                }
                if (cut > 0) {
                    names.add(name.substring(0, cut));
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        return names;
    }

    private static boolean isGranted(String userId, String permission) {
        Set<String> granted = grants.get(userId);
        return granted != null && granted.contains(permission);
    }

    private static Set<String> friendsOf(String userId) {
        Set<String> friends = friendships.get(userId);
        if (friends == null) {
            friends = new LinkedHashSet<String>();
            friendships.put(userId, friends);
        }
        return friends;
    }

    private static JSONObject userRef(String userId) {
        if (userId == null) {
            return null;
        }
        JSONObject ref = new JSONObject();
        put(ref, "id", userId);
        JSONObject user = users.get(userId);
        if (user != null && user.has("name")) {
            put(ref, "name", user.opt("name"));
        }
        return ref;
    }

    private static JSONObject success() {
        JSONObject answer = new JSONObject();
        put(answer, "success", true);
        return answer;
    }

    private static JSONObject missingPermission(String permission) {
        return error(200, "OAuthException", "(#200) Requires the " + permission + " permission");
    }

    private static JSONObject unsupported(String method, String id) {
        return error(100, "GraphMethodException", "Unsupported " + method.toLowerCase() + " request. Object with ID '"
                + id + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation");
    }

    private static JSONObject error(int code, String type, String message) {
        // The error holds only message, type and code; the Graph API's errors also carry an
        // fbtrace_id and, for cases such as an expired session, an error_subcode, so an expired
        // and an unknown token can be told apart here only by the message.
        JSONObject error = new JSONObject();
        put(error, "message", message);
        put(error, "type", type);
        put(error, "code", code);
        JSONObject answer = new JSONObject();
        put(answer, "error", error);
        return answer;
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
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
