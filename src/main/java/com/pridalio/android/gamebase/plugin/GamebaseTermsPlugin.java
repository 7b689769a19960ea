/*
 * Connects engine-side terms requests to Gamebase.Terms. The constructor registers four
 * asynchronous handlers and one synchronous handler with DelegateManager under fixed scheme
 * strings. Asynchronous handlers parse the request into an EngineMessage and call Gamebase.Terms
 * with the current activity. They reply through the GamebaseListener with a NativeMessage holding
 * the request's scheme and handle, any exception and a JSON payload. The synchronous handler
 * returns its JSON answer directly as a string. Payload parse failures and exceptions thrown while
 * starting a call are logged and answered with an error message from GamebasePluginUtil.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import java.util.List;

import org.json.JSONObject;

/**
 * Routes engine terms requests to Gamebase.Terms.
 */
public class GamebaseTermsPlugin {
    private String domain = GamebasePluginUtil.makeDomain(GamebasePlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePlugin.class.getSimpleName());

    /**
     * Request schemes handled here. Each string is the DelegateManager key and must match what the
     * engine sends.
     */
    private class GamebaseTerms {
        public static final String TERMS_API_SHOW_TERMS_VIEW = "gamebase://showTermsView";
        public static final String TERMS_API_SHOW_TERMS_VIEW_WITH_CONFIGURATION = "gamebase://showTermsViewWithConfiguration";
        public static final String TERMS_API_UPDATE_TERMS = "gamebase://updateTerms";
        public static final String TERMS_API_QUERY_TERMS = "gamebase://queryTerms";
        public static final String TERMS_IS_SHOWING_TERMS_VIEW = "gamebase://isShowingTermsView";
    }

    /**
     * Gson target for the showTermsViewWithConfiguration payload. A key missing from the JSON
     * leaves its field at the default false.
     */
    private class ShowTermsData {
        public boolean forceShow;
        public boolean enableFixedFontSize;
    }

    /**
     * Gson-shaped holder pairing a terms version string with a list of GamebaseTermsContent
     * entries.
     */
    private class UpdateTermsData {
        public String termsVersion;
        public List<GamebaseTermsContent> list;
    }

    /**
     * Each listener forwards the raw request and the listener to the matching method, so the
     * handlers are live only once this constructor has run.
     */
    public GamebaseTermsPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_SHOW_TERMS_VIEW, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                showTermsView(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_SHOW_TERMS_VIEW_WITH_CONFIGURATION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                showTermsViewWithConfiguration(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_UPDATE_TERMS, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                updateTerms(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_QUERY_TERMS, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                queryTerms(jsonData, gamebaseListener);
            }
        });
        // Synchronous registration: the handler's returned string is the whole reply.
        DelegateManager.getInstance().addSyncDelegate(GamebaseTerms.TERMS_IS_SHOWING_TERMS_VIEW, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                return isShowingTermsView(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Answers with a one-key JSON object, for example {"isShowingTermsView":false} when
     * Gamebase.Terms.isShowingTermsView() returns false. If building the JSON throws, the
     * exception is logged and an empty string is returned.
     */
    String isShowingTermsView(final String jsonData, GamebaseListener gamebaseListener) {
        try {
            return new JSONObject().put("isShowingTermsView", Gamebase.Terms.isShowingTermsView()).toString();
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            return "";
        }
    }
    void queryTerms(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            GamebaseDataCallback<GamebaseQueryTermsResult> callback = new GamebaseDataCallback<GamebaseQueryTermsResult>() {
                @Override
                public void onCallback(GamebaseQueryTermsResult result, GamebaseException exception) {
                    Gson gson = new Gson();
                    // The result is serialized with Gson's toJson on the whole object rather than
                    // a toJsonString method. A null result becomes an empty string.
                    String queryTermsResult = result != null ? gson.toJson(result) : "";

                    // Scheme and handle come from re-parsing the original request, which is also
                    // echoed back as the first argument.
                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, queryTermsResult, null));
                }
            };
            Gamebase.Terms.queryTerms(GamebaseEngine.getCurrentActivity(), callback);
        } catch (Exception exception) {
            // Covers exceptions thrown while building the callback or starting the query. It
            // replies with code 12001 under this plugin's domain.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            Gson gson = new Gson();
            EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, exception));
        }
    }

    /**
     * Shows the terms view with default settings. The callback's data container is returned as
     * JSON when present, and as an empty string otherwise.
     */
    void showTermsView(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            GamebaseDataCallback<GamebaseDataContainer> callback = new GamebaseDataCallback<GamebaseDataContainer>() {
                @Override
                public void onCallback(GamebaseDataContainer dataContainer, GamebaseException exception) {
                    Gson gson = new Gson();
                    String data = dataContainer != null ? dataContainer.toJsonString() : "";

                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, data, null));
                }
            };
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), callback);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            Gson gson = new Gson();
            EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, exception));
        }
    }

    /**
     * Builds a GamebaseTermsConfiguration from the payload's two flags, or passes null when there
     * is no usable payload. It then shows the view with that configuration.
     */
    void showTermsViewWithConfiguration(final String jsonData, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        final EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
        final String scheme = engineMessage.scheme;
        final String handle = engineMessage.handle;

        GamebaseTermsConfiguration configuration = null;
        try {
            // Both a null payload and an empty string count as no payload, and the configuration
            // then stays null.
            if (engineMessage.jsonData != null && !engineMessage.jsonData.equals("")) {
                ShowTermsData showTermsData = new Gson().fromJson(engineMessage.jsonData, ShowTermsData.class);
                // Gson returns null for a payload that is the JSON literal null, so no
                // configuration is built in that case.
                if ( showTermsData != null ) {

                    // Example: the payload {"forceShow":true} gives forceShow true and
                    // enableFixedFontSize false, because the missing key keeps its default.
                    configuration = GamebaseTermsConfiguration.newBuilder()
                            .setForceShow(showTermsData.forceShow)
                            .enableFixedFontSize(showTermsData.enableFixedFontSize)
                            .build();
                }
            }
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            // Payload errors on this path are reported with code 12001. The method returns before
            // the terms view is requested, so the request gets one reply.
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(scheme, handle, 12001, domain, exception));
            return;
        }

        try {
            GamebaseDataCallback<GamebaseDataContainer> callback = new GamebaseDataCallback<GamebaseDataContainer>() {
                @Override
                public void onCallback(GamebaseDataContainer dataContainer, GamebaseException exception) {
                    Gson gson = new Gson();
                    String data = dataContainer != null ? dataContainer.toJsonString() : "";

                    EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, data, null));
                }
            };
            // Calls the overload that takes a configuration, which may still be null at this
            // point.
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), configuration, callback);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(scheme, handle, 12001, domain, exception));
        }
    }

    /**
     * Converts the payload straight into GamebaseUpdateTermsConfiguration. Gson returns null for a
     * null input string, so a missing payload reaches updateTerms as a null configuration.
     */
    void updateTerms(final String jsonData, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        final EngineMessage engineMessage = gson.fromJson(jsonData, EngineMessage.class);

        GamebaseUpdateTermsConfiguration configuration = null;
        try {
            configuration = new Gson().fromJson(engineMessage.jsonData, GamebaseUpdateTermsConfiguration.class);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            // On a parse failure, the handler replies with code 4 and stops before updateTerms is
            // called.
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, exception));
            return;
        }

        try {
            GamebaseCallback callback = new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    // Reuses the engineMessage parsed at the start instead of parsing jsonData
                    // again. The reply carries no payload, only the exception or null.
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, null, null));
                }
            };
            Gamebase.Terms.updateTerms(GamebaseEngine.getCurrentActivity(), configuration, callback);
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            // Reached when building the callback or calling updateTerms throws. It replies with
            // code 12001 and the request's scheme and handle.
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, exception));
        }
    }
}
