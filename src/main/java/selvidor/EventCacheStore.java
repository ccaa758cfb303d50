/*
 * Persists ad state as JSON strings in one private SharedPreferences file under the keys events
 * and AppInstallLoop; apply writes in the background, and reads made right after it see the
 * in-memory value.
 */
package selvidor;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventCacheStore {

    public SharedPreferences prefs = null;

    public EventCacheStore() {
        // Needs AdContextHolder.appContext to be set before construction.
        this.prefs = AdContextHolder.appContext.getSharedPreferences("com.xuancai.dsp", 0);
    }

    public final void saveEvents(JSONArray jSONArray) {
        prefs.edit().putString("events", jSONArray.toString()).apply();
    }

    public final void saveInstallLoop(JSONObject jSONObject) {
        prefs.edit().putString("AppInstallLoop", jSONObject.toString()).apply();
    }
}
