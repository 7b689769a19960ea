package com.pridalio.android.gamebase.plugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * This class is for communication between the game engine and Gamebase SDK for Android.
 * It relays the Gamebase APIs through DelegateManager.
 */
public class GamebasePlugin {

    /**
     * Domain string handed to makeErrorMessage when initialize fails, derived from the simple
     * class name "GamebasePlugin".
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePlugin.class.getSimpleName());
    /**
     * Prefix put in front of every warning this class logs through GamebasePluginUtil.makeMessage.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePlugin.class.getSimpleName());

    /**
     * Raw envelope from the latest addObserver call, or null when no observer is registered; every
     * forwarded observer message reuses its handle so the engine can route it.
     */
    private String observerJsonData = null;
    /**
     * Listener captured by the latest addObserver; removeObserver sets it back to null.
     */
    private GamebaseListener observerGamebaseListener = null;
    /**
     * One Observer instance for the plugin's lifetime, so removeObserver hands the SDK the same
     * object that addObserver registered.
     */
    private Observer observerListener = new Observer() {
        @Override
        public void onUpdate(ObserverMessage observerMessage) {
            // All three must be non-null; once removeObserver has cleared the fields, a message
            // that still arrives is dropped without a reply.
            if (observerMessage != null && observerJsonData != null && observerGamebaseListener != null) {
                String messageJson = observerMessage.toString();
                // The stored envelope is parsed again on every message and only its handle is
                // read, so the handle stays tied to the add call that registered the listener.
                EngineMessage engineMessage = new com.google.gson.Gson().fromJson(observerJsonData, EngineMessage.class);
                // The reply always carries the addObserver scheme, a null error and the message's
                // toString as payload, with the stored envelope as the first argument rather than
                // anything from the event.
                observerGamebaseListener.onSendMessage(observerJsonData,
                        new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, engineMessage.handle, null, messageJson, null));
            }
        }
    };

    /**
     * Envelope from the latest addServerPushEvent call, or null when none is registered; its
     * handle tags every forwarded push message.
     */
    private String pushEventJsonData = null;
    /**
     * Listener captured by addServerPushEvent and cleared by removeServerPushEvent.
     */
    private GamebaseListener pushEventGamebaseListener = null;
    /**
     * Single ServerPushEvent instance, so removal passes the SDK the same object that was added.
     */
    private ServerPushEvent serverPushEventListener = new ServerPushEvent() {
        @Override
        public void onReceive(ServerPushEventMessage serverPushEventMessage) {
            // A null message, or a slot cleared by removeServerPushEvent, means nothing is sent to
            // the engine.
            if (serverPushEventMessage != null && pushEventJsonData != null && pushEventGamebaseListener != null) {
                String messageJson = serverPushEventMessage.toString();
                EngineMessage engineMessage = new com.google.gson.Gson().fromJson(pushEventJsonData, EngineMessage.class);
                // Forwarded under the addServerPushEvent scheme with a null error, so the engine
                // sees push messages as replies to its original add request.
                pushEventGamebaseListener.onSendMessage(pushEventJsonData,
                        new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, engineMessage.handle, null, messageJson, null));
            }
        }
    };

    /**
     * Envelope from the latest addEventHandler call, or null when no handler is registered.
     */
    private String eventHandlerJsonData = null;
    /**
     * Listener captured by addEventHandler and cleared by removeEventHandler.
     */
    private GamebaseListener eventHandlerGamebaseListener = null;
    /**
     * Single GamebaseEventHandler instance shared by add and remove so both refer to the same
     * registration.
     */
    private GamebaseEventHandler eventHandlerListener = new GamebaseEventHandler() {
        @Override
        public void onReceive(GamebaseEventMessage gamebaseEventMessage) {
            // Events are forwarded only while both stored fields are set; after removeEventHandler
            // they are ignored.
            if (gamebaseEventMessage != null && eventHandlerJsonData != null && eventHandlerGamebaseListener != null) {
                String messageJson = gamebaseEventMessage.toString();
                EngineMessage engineMessage = new com.google.gson.Gson().fromJson(eventHandlerJsonData, EngineMessage.class);
                // Sent under the addEventHandler scheme with the event's toString as payload and
                // the handle from the stored envelope.
                eventHandlerGamebaseListener.onSendMessage(eventHandlerJsonData,
                        new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_EVENT_HANDLER, engineMessage.handle, null, messageJson, null));
            }
        }
    };


    /**
     * Registers the API handlers with DelegateManager.
     */
    public GamebasePlugin() {
        // Each registration maps a scheme constant from GamebaseAPI to one private method; the
        // instance returned by getInstance is not kept, and the static add methods do the
        // registering.
        DelegateManager.getInstance();
        // Async delegate: initialize returns nothing here and later replies through the listener
        // once the SDK's callback fires.
        DelegateManager.addAsyncDelegate(GamebaseAPI.GAMEBASE_API_INITIALIZE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                initialize(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        // Also async, but setDebugMode only sets the flag and sends no reply through the listener.
        DelegateManager.addAsyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DEBUG_MODE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                setDebugMode(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        // Sync delegates like this one return the method's string straight to the caller, so the
        // engine gets the value without waiting for a message.
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_SDK_VERSION, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getSDKVersion(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_USERID, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getUserID(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_ACCESSTOKEN, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getAccessToken(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getLastLoggedInProvider(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DEVICE_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getDeviceLanguageCode(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getCarrierCode(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_NAME, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getCarrierName(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getCountryCode(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getCountryCodeOfUSIM(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getCountryCodeOfDevice(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_IS_SANDBOX, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return isSandbox(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        // The setter is registered as sync even though it always returns "", so the engine call
        // completes at once.
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return setDisplayLanguageCode(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getDisplayLanguageCode(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        // Adding an observer is a sync call that returns ""; the observer messages themselves come
        // later through the stored listener.
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return addObserver(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_OBSERVER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return removeObserver(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        // Push event registration follows the same pattern as observers: a sync "" reply now,
        // messages later through the listener.
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return addServerPushEvent(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return removeServerPushEvent(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        // Event handler registration is sync as well, returning "" while events arrive through
        // eventHandlerListener.
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_EVENT_HANDLER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return addEventHandler(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance();
        DelegateManager.addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_EVENT_HANDLER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return removeEventHandler(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Initializes the Gamebase SDK.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     */
    private void initialize(String jsonData, final GamebaseListener gamebaseListener) {
        // The envelope is parsed before either try block, so malformed outer JSON throws out of
        // this method and no error reply is sent.
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // The envelope's jsonData is itself a JSON object; if it fails to parse, the outer
            // catch replies with error code 4.
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            String appID = GamebaseJsonUtil.optString(jsonObject, "appID");
            String appVersion = GamebaseJsonUtil.optString(jsonObject, "appVersion");
            String zoneType = GamebaseJsonUtil.optString(jsonObject, "zoneType");
            // org.json optBoolean yields false when the key is missing or not a boolean, so all
            // three popup flags default to off.
            boolean enablePopup = jsonObject.optBoolean("enablePopup");
            boolean enableLaunchingStatusPopup = jsonObject.optBoolean("enableLaunchingStatusPopup");
            boolean enableBanPopup = jsonObject.optBoolean("enableBanPopup");
            String storeCode = GamebaseJsonUtil.optString(jsonObject, "storeCode");
            String displayLanguageCode = null;
            // isNull is true both for a missing key and for an explicit JSON null; checking it
            // first stops the text "null" from being passed as a language code, so
            // {"displayLanguageCode":null} leaves the value null.
            if (!jsonObject.isNull("displayLanguageCode")) {
                displayLanguageCode = jsonObject.optString("displayLanguageCode");
            }
            String pushType = GamebaseJsonUtil.optString(jsonObject, "pushType");

            try {
                // Failures from building the configuration or calling the SDK land in the inner
                // catch and reply with error code 12001, which keeps them apart from the parse
                // failures reported as 4.
                final GamebaseConfiguration.Builder configurationBuilder = GamebaseConfiguration.newBuilder(appID, appVersion, storeCode);
                // The engine type field is not exposed by the builder, so it is set via reflection.
                try {
                    Field engineField = Class.forName("com.pridalio.android.gamebase.GamebaseConfiguration$Builder").getDeclaredField("mGameEngine");
                    engineField.setAccessible(true);
                    // The builder's mGameEngine field is set to GamebaseEngine.ENGINE_TYPE; any
                    // exception from the lookup or the write is ignored, and configuration goes on
                    // with the remaining settings.
                    engineField.set(configurationBuilder , GamebaseEngine.ENGINE_TYPE);
                }
                catch (Exception e) {}

                // Each setter returns the builder, so every engine-supplied option is applied
                // before build() runs.
                configurationBuilder.setZoneType(zoneType)
                        .enablePopup(enablePopup)
                        .enableLaunchingStatusPopup(enableLaunchingStatusPopup)
                        .enableBanPopup(enableBanPopup)
                        .setDisplayLanguageCode(displayLanguageCode)
                        .setPushType(pushType);

                // The SDK is initialized against the activity that GamebaseEngine reports as
                // current, and the callback reports the outcome to the engine.
                Gamebase.initialize(GamebaseEngine.getCurrentActivity(), configurationBuilder.build(), new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo result, GamebaseException error) {
                        // A null LaunchingInfo becomes an empty payload, and the error is passed
                        // through unchanged, so the engine receives both result and error in one
                        // message.
                        String messageJson = (result != null) ? result.toJsonString() : "";
                        // The captured request string is parsed again to recover the scheme and
                        // handle for this reply, tying it to the original initialize request.
                        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
                        gamebaseListener.onSendMessage(jsonData,
                                new NativeMessage(engineMessage.scheme,
                                        engineMessage.handle, error, messageJson, null));
                    }
                });

            } catch (Exception e) {
                // The exception is logged and also returned to the engine as an error message, so
                // the engine's initialize request still gets an answer.
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
                gamebaseListener.onSendMessage(jsonData,
                        GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
            }


        } catch (Exception e) {
            // Parse failures of the inner JSON are reported with error code 4 and the same scheme
            // and handle as the request.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData,
                    GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e));
        }
    }

    /**
     * Sets debug mode.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     */
    private void setDebugMode(String jsonData, final GamebaseListener gamebaseListener) {
        // Parsing sits outside the try, so a malformed envelope throws out of the method instead
        // of being logged.
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            // getBoolean throws when "isDebugMode" is missing or not a boolean; the catch only
            // logs, so debug mode stays as it was and the engine is not told.
            boolean isDebugMode = jsonObject.getBoolean("isDebugMode");
            Gamebase.setDebugMode(isDebugMode);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * Gets the Gamebase version.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getSDKVersion(String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // A null SDK version is turned into "" so the engine always receives a string, never
            // null.
            String sdkVersion = Gamebase.getSDKVersion();
            if (null == sdkVersion) {
                sdkVersion = "";
            }

            return sdkVersion;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the user ID of the user who logged in with Gamebase.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getUserID(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Null, for example when no user is logged in, becomes ""; an exception also yields
            // "", so the engine cannot tell the two apart.
            String userID = Gamebase.getUserID();
            if (null == userID) {
                userID = "";
            }

            return userID;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the access token of the user who logged in with Gamebase.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getAccessToken(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // A null token becomes "", and the same empty string is returned when the SDK call
            // throws.
            String accessToken = Gamebase.getAccessToken();
            if(null == accessToken){
                accessToken = "";
            }

            return accessToken;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the last logged in provider
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getLastLoggedInProvider(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // The provider name comes back as a plain string; null and failure both map to "".
            String provider = Gamebase.getLastLoggedInProvider();
            if(null == provider){
                provider = "";
            }

            return provider;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the language code of the device.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getDeviceLanguageCode(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // The device language code is returned as-is, with null or an exception giving "".
            String deviceLanguageCode = Gamebase.getDeviceLanguageCode();
            if (null == deviceLanguageCode) {
                deviceLanguageCode = "";
            }

            return deviceLanguageCode;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the carrier code.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getCarrierCode(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Carrier code follows the same rule: SDK value, else "" on null or on an exception.
            String carrierCode = Gamebase.getCarrierCode();
            if(null == carrierCode){
                carrierCode = "";
            }

            return carrierCode;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the carrier name.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getCarrierName(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Carrier name is returned unchanged, with "" for null or failure.
            String carrierName = Gamebase.getCarrierName();
            if(null == carrierName){
                carrierName = "";
            }

            return carrierName;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the country code.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getCountryCode(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Country code from the SDK, normalized so the engine never sees null.
            String countryCode = Gamebase.getCountryCode();
            if(null == countryCode){
                countryCode = "";
            }

            return countryCode;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the country code of the USIM.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getCountryCodeOfUSIM(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // USIM country code; a null value or an exception both give "".
            String countryCodeOfUSIM = Gamebase.getCountryCodeOfUSIM();
            if (null == countryCodeOfUSIM) {
                countryCodeOfUSIM = "";
            }

            return countryCodeOfUSIM;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Gets the country code of the device.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getCountryCodeOfDevice(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Device country code, with "" standing in for null or a thrown exception.
            String countryCodeOfDevice = Gamebase.getCountryCodeOfDevice();
            if (null == countryCodeOfDevice) {
                countryCodeOfDevice = "";
            }

            return countryCodeOfDevice;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Is Gamebase SDK used as sandbox?
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return JSON string with the "isSandbox" flag, or an empty string on failure.
     */
    private String isSandbox(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Unlike the other getters, the result is wrapped as JSON, e.g. {"isSandbox":true}, so
            // the engine must parse it; an exception returns "" instead of that object.
            boolean isSandbox = Gamebase.isSandbox();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSandbox", isSandbox);

            return jsonObject.toString();

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Sets the language code of the message text.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String setDisplayLanguageCode(String jsonData, final GamebaseListener gamebaseListener) {
        // Here the envelope's jsonData is the language code itself as a raw string, not a JSON
        // object, and there is no try block, so an exception reaches the caller.
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        Gamebase.setDisplayLanguageCode(engineMessage.jsonData);

        return "";
    }

    /**
     * Gets the language code of the message text.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String getDisplayLanguageCode(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Returns the code last set for message text, or "" when the SDK gives null or throws.
            String displayLanguageCode = Gamebase.getDisplayLanguageCode();
            if (null == displayLanguageCode) {
                displayLanguageCode = "";
            }

            return displayLanguageCode;

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Registers a listener for observer messages.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String addObserver(String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // Storing the envelope and listener overwrites any earlier addObserver, so observer
            // messages always go to the most recent caller's handle.
            observerJsonData = jsonData;
            observerGamebaseListener = gamebaseListener;

            // The same observerListener object is passed on every call; only the stored fields
            // change between calls.
            Gamebase.addObserver(observerListener);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    /**
     * Unregisters the listener for observer messages.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String removeObserver(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // The fields are cleared before unregistering, so a message delivered in between fails
            // the null check in onUpdate and is dropped.
            observerJsonData = null;
            observerGamebaseListener = null;

            Gamebase.removeObserver(observerListener);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    /**
     * Adds a listener for push messages from a server.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String addServerPushEvent(String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // A later addServerPushEvent replaces the stored envelope and listener, and push
            // messages follow the newest handle.
            pushEventJsonData = jsonData;
            pushEventGamebaseListener = gamebaseListener;

            // The shared serverPushEventListener is registered; the plugin holds only one
            // engine-side target at a time.
            Gamebase.addServerPushEvent(serverPushEventListener);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    /**
     * Removes the listener for push messages from a server.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String removeServerPushEvent(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Clearing first means a push arriving before removal completes is discarded by
            // onReceive's null check.
            pushEventJsonData = null;
            pushEventGamebaseListener = null;

            Gamebase.removeServerPushEvent(serverPushEventListener);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    /**
     * Adds a listener for Gamebase events.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String addEventHandler(String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new com.google.gson.Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // Overwrites any earlier registration's envelope and listener, so events go to the
            // latest caller only.
            eventHandlerJsonData = jsonData;
            eventHandlerGamebaseListener = gamebaseListener;

            // The same eventHandlerListener instance is handed to the SDK on each call.
            Gamebase.addEventHandler(eventHandlerListener);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    /**
     * Removes a listener for Gamebase events.
     * @param jsonData Delegate message.
     * @param gamebaseListener Callback object.
     * @return Message string.
     */
    private String removeEventHandler(String jsonData, final GamebaseListener gamebaseListener) {
        try {
            // Fields are cleared before the SDK removal, so events in flight are ignored rather
            // than forwarded.
            eventHandlerJsonData = null;
            eventHandlerGamebaseListener = null;

            Gamebase.removeEventHandler(eventHandlerListener);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    /**
     * Scheme names of the APIs handled by this plugin.
     */
    private class GamebaseAPI {
        /**
         * Each scheme string is the key DelegateManager uses to find a handler and also the scheme
         * put in forwarded NativeMessages, so it must match what the engine sends exactly.
         */
        public static final String GAMEBASE_API_INITIALIZE = "gamebase://initialize";
        public static final String GAMEBASE_API_SET_DEBUG_MODE = "gamebase://setDebugMode";

        public static final String GAMEBASE_API_GET_SDK_VERSION = "gamebase://getSDKVersion";
        public static final String GAMEBASE_API_GET_USERID = "gamebase://getUserID";
        public static final String GAMEBASE_API_GET_ACCESSTOKEN = "gamebase://getAccessToken";
        public static final String GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER = "gamebase://getLastLoggedInProvider";
        public static final String GAMEBASE_API_GET_DEVICE_LANGUAGE_CODE = "gamebase://getDeviceLanguageCode";
        public static final String GAMEBASE_API_GET_CARRIER_CODE = "gamebase://getCarrierCode";
        public static final String GAMEBASE_API_GET_CARRIER_NAME = "gamebase://getCarrierName";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE = "gamebase://getCountryCode";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM = "gamebase://getCountryCodeOfUSIM";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE = "gamebase://getCountryCodeOfDevice";
        public static final String GAMEBASE_API_IS_SANDBOX = "gamebase://isSandbox";
        public static final String GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE = "gamebase://setDisplayLanguageCode";
        public static final String GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE = "gamebase://getDisplayLanguageCode";

        /**
         * The add schemes double as the scheme of every later event reply for their slot, which is
         * how the engine routes those asynchronous messages.
         */
        public static final String GAMEBASE_API_ADD_OBSERVER = "gamebase://addObserver";
        public static final String GAMEBASE_API_REMOVE_OBSERVER = "gamebase://removeObserver";

        public static final String GAMEBASE_API_ADD_SERVER_PUSH_EVENT = "gamebase://addServerPushEvent";
        public static final String GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT = "gamebase://removeServerPushEvent";

        public static final String GAMEBASE_API_ADD_EVENT_HANDLER= "gamebase://addEventHandler";
        public static final String GAMEBASE_API_REMOVE_EVENT_HANDLER = "gamebase://removeEventHandler";
    }

}
