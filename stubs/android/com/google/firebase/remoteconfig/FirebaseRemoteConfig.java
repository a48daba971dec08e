// Stand-in for Firebase Remote Config: XML defaults; the "server's" values come from settings stub.remoteconfig.<key>;
// stub.config.error set makes a fetch fail, as offline.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String SETTING = "stub.remoteconfig.";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    // Reads <defaultsMap><entry><key/><value/></entry>...</defaultsMap> from the application's resources.
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) continue;
                if (parser.getName().equals("key")) key = parser.nextText();
                else if (parser.getName().equals("value")) defaults.put(key, parser.nextText());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote config defaults", e);
        }
    }

    /**
     * Every call fetches, with no minimum fetch interval or cached result, unlike Remote Config.
     */
    public Task<Void> fetch() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (System.getProperty("stub.config.error") != null) {
                // Fails with an IOException, unlike Remote Config, whose failed fetch carries a
                // FirebaseRemoteConfigException.
                source.setException(new IOException("Remote config fetch failed: " + System.getProperty("stub.config.error")));
                return;
            }
            Map<String, String> values = new HashMap<>();
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith(SETTING)) values.put(name.substring(SETTING.length()), System.getProperty(name));
            }
            fetched = values;
            source.setResult(null);
        });
        return source.getTask();
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
