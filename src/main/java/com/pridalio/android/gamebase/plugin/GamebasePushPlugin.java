/*
 * Connects engine-side push requests to Gamebase.Push. The constructor registers one handler per
 * request scheme with the shared DelegateManager. Five of the handlers are asynchronous and reply
 * through the GamebaseListener. The notification-options handler is synchronous and returns its
 * answer as a string. Each asynchronous handler reads scheme and handle from the request JSON as
 * an EngineMessage and calls Gamebase.Push with the activity from
 * GamebaseEngine.getCurrentActivity(). It then answers with a NativeMessage carrying the request's
 * scheme and handle, any exception and a JSON result. Failures while parsing a payload or starting
 * a call are logged as warnings and answered with an error message built by GamebasePluginUtil.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.lang.reflect.Type;

/**
 * Routes engine push requests to Gamebase.Push.
 */
public class GamebasePushPlugin {
    /**
     * Error domain and log prefix are both derived from this class's simple name. The domain goes
     * into every error reply this plugin builds, and the prefix goes into every warning it logs.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePushPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePushPlugin.class.getSimpleName());

    /**
     * Request schemes this plugin answers. Each constant is the key handed to DelegateManager, so
     * it must match the scheme string the engine sends.
     */
    private class GamebasePush {
        public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";
        public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";
        public static final String PUSH_API_REGISTER_PUSH_WITH_OPTION = "gamebase://registerPushWithOption";
        public static final String PUSH_API_QUERY_TOKEN_INFO = "gamebase://queryTokenInfo";
        public static final String PUSH_API_GET_NOTIFICATION_OPTIONS = "gamebase://getNotificationOptions";
        public static final String PUSH_API_QUERY_NOTIFICATION_ALLOWED = "gamebase://queryNotificationAllowed";
    }

    /**
     * Registration happens in the constructor, so the handlers exist only after an instance is
     * created. Each anonymous listener forwards the raw request string and the listener to the
     * matching private method without touching either.
     */
    public GamebasePushPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                registerPush(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                queryPush(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH_WITH_OPTION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                registerPushWithOption(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_TOKEN_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                queryTokenInfo(jsonData, gamebaseListener);
            }
        });
        // This is the only synchronous registration. The returned string is the reply itself, and
        // the listener is not called on this path.
        DelegateManager.getInstance().addSyncDelegate(GamebasePush.PUSH_API_GET_NOTIFICATION_OPTIONS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                return getNotificationOptions(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_NOTIFICATION_ALLOWED, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                queryNotificationAllowed(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Returns the options serialized with toJsonString, or an empty string when Gamebase.Push
     * returns null, so the synchronous caller never receives null from the else branch.
     */
    private String getNotificationOptions(final String jsonData, GamebaseListener gamebaseListener) {
        ValueObject gamebaseValueObject = Gamebase.Push.getNotificationOptions(GamebaseEngine.getCurrentActivity());
        if (gamebaseValueObject != null) {
            return gamebaseValueObject.toJsonString();
        } else {
            return "";
        }
    }

    private void queryNotificationAllowed(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            GamebaseDataCallback<Boolean> callback = new GamebaseDataCallback<Boolean>() {
                @Override
                public void onCallback(Boolean allowed, GamebaseException exception) {
                    Gson gson = new Gson();

                    // The request is parsed again inside the callback to recover scheme and
                    // handle, because no parsed copy is kept outside it.
                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    // The Boolean result is sent as its string form, for example true becomes
                    // "true". The exception from Gamebase is passed through unchanged.
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, allowed.toString(), null));
                }
            };
            Gamebase.Push.queryNotificationAllowed(GamebaseEngine.getCurrentActivity(), callback);
        } catch (Exception exception) {
            // This branch handles exceptions thrown while building the callback or starting the
            // query. The reply uses error code 12001 with this plugin's domain, and the request is
            // parsed here because the callback's parsed copy is not in scope.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            Gson gson = new Gson();
            EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, exception));
        }
    }

    private void queryPush(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            GamebaseDataCallback<PushConfiguration> callback = new GamebaseDataCallback<PushConfiguration>() {
                @Override
                public void onCallback(PushConfiguration configuration, GamebaseException exception) {
                    Gson gson = new Gson();

                    // A null configuration gives an empty extra-data string rather than null, so
                    // the reply always has a string payload.
                    String extraData = configuration != null ? configuration.toJsonString() : "";
                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, extraData, null));
                }
            };
            Gamebase.Push.queryPush(GamebaseEngine.getCurrentActivity(), callback);
        } catch (Exception exception) {
            // Same fallback as the other query handlers: log the exception, re-read scheme and
            // handle, and reply with code 12001.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            Gson gson = new Gson();
            EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, exception));
        }
    }

    private void queryTokenInfo(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            GamebaseDataCallback<GamebasePushTokenInfo> callback = new GamebaseDataCallback<GamebasePushTokenInfo>() {
                @Override
                public void onCallback(GamebasePushTokenInfo tokenInfo, GamebaseException exception) {
                    Gson gson = new Gson();

                    // Same convention as queryPush: no token info gives an empty string, and
                    // otherwise the reply carries the token info's toJsonString form.
                    String extraData = tokenInfo != null ? tokenInfo.toJsonString() : "";
                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, extraData, null));
                }
            };
            Gamebase.Push.queryTokenInfo(GamebaseEngine.getCurrentActivity(), callback);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            Gson gson = new Gson();
            EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, exception));
        }
    }

    /**
     * Works in two guarded stages. A bad inner payload is reported with code 4 before
     * Gamebase.Push is ever called, while an exception raised when starting registration is
     * reported with code 12001.
     */
    private void registerPush(final String jsonData, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        // The outer request is parsed once up front, and its scheme and handle are captured as
        // finals so both error branches can reply without parsing again.
        final EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
        final String scheme = engineMessage.scheme;
        final String handle = engineMessage.handle;
        PushConfiguration configuration = null;
        try {
            // Without an inner payload, the configuration stays null and is still passed to
            // registerPush.
            if (engineMessage.jsonData != null) {
                // The payload is a JSON string nested inside the request, so it needs a second
                // parse into PushConfiguration.
                Type classType = new TypeToken<PushConfiguration>(){}.getType();
                configuration = new Gson().fromJson(engineMessage.jsonData, classType);
            }
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(scheme, handle, 4, domain, exception));
            // Returning here skips the registration attempt, so the request gets exactly one
            // reply: the code-4 error.
            return;
        }
        try {
            GamebaseCallback callback = new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    Gson gson = new Gson();

                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    // Registration reports only success or failure, so both payload slots of the
                    // reply are null and only the exception distinguishes the outcomes.
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, null, null));
                }
            };
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), configuration, callback);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            // Reached when building the callback or calling registerPush throws. It reuses the
            // scheme and handle captured at the start.
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(scheme, handle, 12001, domain, exception));
        }
    }

    /**
     * Same two-stage flow as registerPush, except that the request's extraData is also parsed into
     * GamebaseNotificationOptions. Either field may be absent, and an absent field is passed on as
     * null.
     */
    private void registerPushWithOption(final String jsonData, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        final EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
        final String scheme = engineMessage.scheme;
        final String handle = engineMessage.handle;
        PushConfiguration configuration = null;
        GamebaseNotificationOptions notificationOptions = null;
        try {
            if (engineMessage.jsonData != null) {
                Type classType = new TypeToken<PushConfiguration>(){}.getType();
                configuration = new Gson().fromJson(engineMessage.jsonData, classType);
            }
            // Both parses share one try block, so a failure in either one aborts the whole request
            // with code 4, even if the other field parsed successfully.
            if (engineMessage.extraData != null) {
                Type classType = new TypeToken<GamebaseNotificationOptions>(){}.getType();
                notificationOptions = new Gson().fromJson(engineMessage.extraData, classType);
            }
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(scheme, handle, 4, domain, exception));
            return;
        }
        try {
            GamebaseCallback callback = new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    Gson gson = new Gson();

                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, null, null));
                }
            };
            // Uses the registerPush overload that also takes notification options, with either
            // argument possibly null.
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), configuration, notificationOptions, callback);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(scheme, handle, 12001, domain, exception));
        }
    }
}
