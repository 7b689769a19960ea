/*
 * Routes engine requests to show or close image notices. The constructor registers two async
 * delegates with DelegateManager, keyed by scheme string. For a show request, the engine envelope
 * is parsed with Gson, and its nested configuration and extra data are parsed in turn. A notice
 * configuration is built and passed to Gamebase together with two callbacks. One callback answers
 * the request on its own scheme and handle. The other forwards string events on a fixed scheme
 * keyed by the scheme event id.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebaseImageNoticePlugin {
    /**
     * API
     */
    private class GamebaseImageNoticeAPI {
        /**
         * The show and close schemes are registered in the constructor. The scheme event constant
         * is never registered; it is only used as the outgoing scheme for forwarded events.
         */
        public static final String IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES = "gamebase://showImageNotices";
        public static final String IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES = "gamebase://closeImageNotices";

        public static final String IMAGE_NOTICE_API_SCHEME_EVENT = "gamebase://schemeEventImageNotices";
    }

    /**
     * prefix is prepended to warning log text, and domain goes into the error reply built when a
     * show request fails.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseImageNoticePlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseImageNoticePlugin.class.getSimpleName());

    /**
     * Constructor
     */
    public GamebaseImageNoticePlugin() {
        // Async delegates return nothing to the caller, so every answer has to go through
        // gamebaseListener.onSendMessage. The string these methods return is discarded here.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseImageNoticeAPI.IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                showImageNotices(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseImageNoticeAPI.IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                closeImageNotices(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Gson fills these fields by name from the request's jsonData. Any field missing from the JSON
     * stays at 0.
     */
    public class Configuration {
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public long timeout;
    }

    /**
     * Parsed from the envelope's extraData. When extraData is absent, Gson yields null instead of
     * an instance, which both callbacks below check for.
     */
    public class ExtraData {
        public int schemeEvent;
    }

    private String showImageNotices(String jsonData, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        // This envelope parse sits outside the try, so a malformed request throws to the caller
        // instead of producing an error reply.
        final EngineMessage message = gson.fromJson(jsonData, EngineMessage.class);

        try {
            // If jsonData is missing, configuration is null and the builder line throws. The catch
            // below turns that into error reply 12001.
            final Configuration configuration = new Gson().fromJson(message.jsonData, Configuration.class);
            final ExtraData extraData = new Gson().fromJson(message.extraData, ExtraData.class);

            // Each component is an int in 0 to 255. For example, colorA 128 with R 255, G 0 and B
            // 0 gives a half-transparent red background.
            ImageNoticeConfiguration imageNoticeConfiguration = ImageNoticeConfiguration.newBuilder()
                    .setBackgroundColor(
                            Color.argb(configuration.colorA, configuration.colorR, configuration.colorG, configuration.colorB))
                    .setTimeout(configuration.timeout)
                    .build();

            Gamebase.ImageNotice.showImageNotices(
                    GamebaseEngine.getCurrentActivity(),
                    imageNoticeConfiguration,
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException e) {
                            // The last argument is the scheme event as text. A schemeEvent of 7 is
                            // sent as "7". Without extra data, String.valueOf receives a null
                            // Integer and sends the four-letter string "null".
                            gamebaseListener.onSendMessage(jsonData,
                                    new NativeMessage(message.scheme, message.handle, e, null, String.valueOf((extraData != null) ? Integer.valueOf(extraData.schemeEvent) : null)));
                        }
                    },
                    new GamebaseDataCallback<String>() {
                        @Override
                        public void onCallback(final String s, final GamebaseException e) {
                            // Scheme events go out on a separate fixed scheme keyed by the scheme
                            // event id rather than the request handle; without extra data there is
                            // no id to key on, so nothing is sent.
                            if (extraData == null) {
                                return;
                            }
                            gamebaseListener.onSendMessage(jsonData,
                                    new NativeMessage(GamebaseImageNoticeAPI.IMAGE_NOTICE_API_SCHEME_EVENT, extraData.schemeEvent, e, s, null));
                        }
                    }
            );
        } catch (Exception e) {
            // Any failure while building or starting the notice is logged and also reported back
            // on the request's own scheme and handle, so the engine side is not left waiting.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }

        return "";
    }

    /**
     * Closing sends no reply through the listener. The parsed message is not used by the close
     * call.
     */
    private String closeImageNotices(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
        Gamebase.ImageNotice.closeImageNotices(GamebaseEngine.getCurrentActivity());
        return "";
    }
}
