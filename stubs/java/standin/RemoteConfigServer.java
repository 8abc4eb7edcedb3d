/*
 * The Firebase Remote Config back end for the stand-in FirebaseRemoteConfig: the values a fetch
 * receives. Runs and tests set them; none set means the app keeps its defaults.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigServer {
    private static final Map<String, String> values = new HashMap<String, String>();

    private RemoteConfigServer() {
    }

    /** Publishes a value for the key; the next fetch and activate hand it to the app. */
    public static synchronized void set(String key, String value) {
        values.put(key, value);
    }

    /** Removes every published value. */
    public static synchronized void reset() {
        values.clear();
    }

    /** What a fetch receives now (a copy). */
    public static synchronized Map<String, String> values() {
        return new HashMap<String, String>(values);
    }
}
