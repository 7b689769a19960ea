/*
 * Forwards engine logging requests to the Gamebase logger. The constructor registers one async
 * delegate per scheme for initialize, the five log levels, setting a user field and installing a
 * listener. The five level handlers share one pattern. Each parses the engine envelope, reads
 * "message" and optional "userFields" from its jsonData, then picks the one- or two-argument
 * logger call. None of these handlers reply to the request; a parse failure only logs a warning.
 * The only messages sent back come from the logger listener, whose four callbacks push log entries
 * to the engine on fixed listener schemes.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class GamebaseLoggerPlugin {

    /**
     * API
     */
    private class GamebaseAPI {
        /**
         * These eight request schemes are each bound to a handler in the constructor.
         */
        public static final String LOGGER_API_INITIALIZE = "gamebase://loggerInitialize";
        public static final String LOGGER_API_DEBUG = "gamebase://loggerDebug";
        public static final String LOGGER_API_INFO = "gamebase://loggerInfo";
        public static final String LOGGER_API_WARN = "gamebase://loggerWarn";
        public static final String LOGGER_API_ERROR = "gamebase://loggerError";
        public static final String LOGGER_API_FATAL = "gamebase://loggerFatal";
        public static final String LOGGER_API_SET_USER_FIELD = "gamebase://loggerSetUserField";
        public static final String LOGGER_API_SET_LISTENER = "gamebase://loggerSetListener";
        /**
         * These four listener schemes are outgoing only. They label messages pushed from the
         * logger listener callbacks and are never registered as delegates.
         */
        public static final String LOGGER_API_LISTENER_ON_SUCCESS = "gamebase://loggerListenerOnSuccess";
        public static final String LOGGER_API_LISTENER_ON_ERROR = "gamebase://loggerListenerOnError";
        public static final String LOGGER_API_LISTENER_ON_SAVE = "gamebase://loggerListenerOnSave";
        public static final String LOGGER_API_LISTENER_ON_FILTER = "gamebase://loggerListenerOnFilter";
    }

    /**
     * prefix labels warning log lines. domain is not used in this class.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseLoggerPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseLoggerPlugin.class.getSimpleName());

    /**
     * Constructor
     */
    public GamebaseLoggerPlugin() {

        // Registration happens in the constructor, so creating the plugin is what makes these
        // schemes reachable. Because every delegate is async, handler return values are never seen
        // by the engine.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_INITIALIZE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                initialize(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_DEBUG, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                debug(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                info(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_WARN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                warn(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_ERROR, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                error(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_FATAL, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                fatal(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_SET_USER_FIELD, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                setUserField(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_SET_LISTENER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                setLoggerListener(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * The payload is expected to look like {"message":"hi","userFields":{"k":"v"}}. info, warn,
     * error and fatal repeat these steps and differ only in the logger level they call.
     */
    private void debug(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        // The envelope parse is outside the try, so malformed envelope JSON throws to the caller.
        // The EngineMessage built on the line above is overwritten unused.
        message = gson.fromJson(jsonData, EngineMessage.class);
        String msg;
        Map<String, String> userFields;

        try {
            // If jsonData cannot be parsed as a JSON object, the catch logs a warning and returns
            // without logging anything or replying. A missing "userFields" object is not an error;
            // optJSONObject then returns null.
            JSONObject jsonObject = new JSONObject(message.jsonData);
            msg = GamebaseJsonUtil.optString(jsonObject, "message");
            userFields
                    = GamebaseJsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Both a null map and an empty map fall back to the single-argument call. For example,
        // {"message":"hi","userFields":{}} ends in debug("hi").
        if (userFields != null && userFields.size() > 0) {
            Gamebase.Logger.debug(msg, userFields);
        } else {
            Gamebase.Logger.debug(msg);
        }
    }

    /**
     * Same parse and overload choice as debug, but at error level.
     */
    private void error(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        message = gson.fromJson(jsonData, EngineMessage.class);
        String msg;
        Map<String, String> userFields;

        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            msg = GamebaseJsonUtil.optString(jsonObject, "message");
            userFields
                    = GamebaseJsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0) {
            Gamebase.Logger.error(msg, userFields);
        } else {
            Gamebase.Logger.error(msg);
        }
    }

    /**
     * Same parse and overload choice as debug, but at fatal level.
     */
    private void fatal(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        message = gson.fromJson(jsonData, EngineMessage.class);
        String msg;
        Map<String, String> userFields;

        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            msg = GamebaseJsonUtil.optString(jsonObject, "message");
            userFields
                    = GamebaseJsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0) {
            Gamebase.Logger.fatal(msg, userFields);
        } else {
            Gamebase.Logger.fatal(msg);
        }
    }

    /**
     * Same parse and overload choice as debug, but at info level.
     */
    private void info(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        message = gson.fromJson(jsonData, EngineMessage.class);
        String msg;
        Map<String, String> userFields;

        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            msg = GamebaseJsonUtil.optString(jsonObject, "message");
            userFields
                    = GamebaseJsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0) {
            Gamebase.Logger.info(msg, userFields);
        } else {
            Gamebase.Logger.info(msg);
        }
    }

    /**
     * The two steps use separate try blocks. A configuration that fails to parse stops before
     * initialization. A failure inside initialize is only logged.
     */
    private void initialize(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        message = gson.fromJson(jsonData, EngineMessage.class);
        LoggerConfiguration configuration = null;

        try {
            // With no jsonData, configuration stays null and initialize is still called with a
            // null configuration.
            if (message.jsonData != null) {
                Type type = new TypeToken<LoggerConfiguration>() {}.getType();
                configuration = new Gson().fromJson(message.jsonData, type);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Initialization uses the engine's current activity, so it depends on GamebaseEngine
        // having one at the moment of the request.
        try {
            Gamebase.Logger.initialize(GamebaseEngine.getCurrentActivity(), configuration);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * Each call installs a new listener that captures this request's jsonData and
     * gamebaseListener. Every later log event is therefore reported against the handle of the
     * request that installed it.
     */
    private void setLoggerListener(final String jsonData, final GamebaseListener gamebaseListener) {
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSave(LogEntry logEntry) {
                Gson gson = new Gson();
                EngineMessage message = new EngineMessage();
                // Each callback parses the captured envelope again only to get its handle. The
                // callback's scheme is fixed, so the request's own scheme is never used in
                // replies.
                message = gson.fromJson(jsonData, EngineMessage.class);

                gamebaseListener.onSendMessage(jsonData,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_SAVE, message.handle, null, logEntry.toString(), null));
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException e) {
                Gson gson = new Gson();
                EngineMessage message = new EngineMessage();
                message = gson.fromJson(jsonData, EngineMessage.class);

                // Unlike the other callbacks, this one passes the exception itself and also puts
                // its message in the extra field.
                gamebaseListener.onSendMessage(jsonData,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_ERROR, message.handle, e, logEntry.toString(), e.getMessage()));
            }

            @Override
            public void onSuccess(LogEntry logEntry) {
                Gson gson = new Gson();
                EngineMessage message = new EngineMessage();
                message = gson.fromJson(jsonData, EngineMessage.class);

                gamebaseListener.onSendMessage(jsonData,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_SUCCESS, message.handle, null, logEntry.toString(), null));
            }

            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                Gson gson = new Gson();
                EngineMessage message = new EngineMessage();
                message = gson.fromJson(jsonData, EngineMessage.class);

                // The extra field carries the filter's toString, so the engine sees which filter
                // dropped the entry beside the entry text.
                gamebaseListener.onSendMessage(jsonData,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_FILTER, message.handle, null, logEntry.toString(), logFilter.toString()));
            }
        });
    }

    /**
     * Expects {"key":...,"value":...} in jsonData. If the payload can't be parsed as a JSON
     * object, nothing is set and no reply is sent.
     */
    private void setUserField(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        message = gson.fromJson(jsonData, EngineMessage.class);
        String key;
        String value;

        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            key = GamebaseJsonUtil.optString(jsonObject, "key");
            value = GamebaseJsonUtil.optString(jsonObject, "value");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Key and value come from GamebaseJsonUtil.optString and are passed through unchanged,
        // whatever that helper returns for absent keys.
        Gamebase.Logger.setUserField(key, value);
    }

    /**
     * Same parse and overload choice as debug, but at warn level.
     */
    private void warn(String jsonData, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();

        message = gson.fromJson(jsonData, EngineMessage.class);
        String msg;
        Map<String, String> userFields;

        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            msg = GamebaseJsonUtil.optString(jsonObject, "message");
            userFields
                    = GamebaseJsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // A non-empty user field map selects the overload that attaches the fields to this single
        // entry.
        if (userFields != null && userFields.size() > 0) {
            Gamebase.Logger.warn(msg, userFields);
        } else {
            Gamebase.Logger.warn(msg);
        }
    }
}
