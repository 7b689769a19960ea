// Stand-in for the log settings server (setting-logncrash): GET /{category}/{appKey}/logsconf, as read
// by the SDK's logger/api/SettingsResult.
package standin.server;

import java.util.regex.Matcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers {"result": settings} with HTTP 200, where settings is the configuration's
 * logSettings.byAppKey[appKey] when it lists the key, else logSettings.default. SettingsResult reads
 * only "result" (api-version, log/session/crash/networkinsights.enable, filter.*, networkinsights.urls).
 */
final class LogSettings {
    private final JsonObject config;

    /** @param config the configuration's "logSettings" object */
    LogSettings(JsonObject config) {
        if (config == null || !config.has("default")) {
            throw new IllegalStateException("server.json needs logSettings.default");
        }
        this.config = config;
    }

    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/(?<category>v1|v2|v3)/(?<appKey>[^/]+)/logsconf", this::settings);
    }

    private MockResponse settings(RecordedRequest request, Matcher path) {
        JsonObject byAppKey = config.getAsJsonObject("byAppKey");
        JsonElement settings = byAppKey == null ? null : byAppKey.get(path.group("appKey"));
        if (settings == null) {
            settings = config.get("default");
        }
        JsonObject answer = new JsonObject();
        answer.add("result", settings.deepCopy());
        return PathDispatcher.json(200, answer);
    }
}
