package com.pridalio.android.gamebase.plugin;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

/**
 * Util Plugin
 */
public class GamebaseUtilPlugin {

	/**
	 * The domain goes into error replies built by showAlertEvent, and the prefix starts each
	 * warning written to the log.
	 */
	private String domain = GamebasePluginUtil.makeDomain(GamebaseUtilPlugin.class.getSimpleName());
	private String prefix = GamebasePluginUtil.makePrefix(GamebaseUtilPlugin.class.getSimpleName());

    /**
     * These are the duration codes the engine sends in the duration field: showToastWithType maps
     * 0 to Toast.LENGTH_SHORT and 1 to Toast.LENGTH_LONG.
     */
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;

    public GamebaseUtilPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST_WITH_TYPE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String msg, GamebaseListener listener) {
                showToastWithType(msg, listener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String msg, GamebaseListener listener) {
                showAlert(msg, listener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT_EVENT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String msg, GamebaseListener listener) {
                showAlertEvent(msg, listener);
            }
        });
    }

    /**
     * Shows a plain alert with the title and message from jsonData on the current activity. A
     * malformed jsonData and a failure while showing the dialog are both only logged, and the
     * listener is never used, so this scheme gets no reply from here.
     */
    private void showAlert(String msg, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();
        message = gson.fromJson(msg, EngineMessage.class);

        try {
            JSONObject jsonData = new JSONObject(message.jsonData);

            String title = GamebaseJsonUtil.optString(jsonData, "title");
            String alertMessage = GamebaseJsonUtil.optString(jsonData, "message");

            try {
                Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, alertMessage);

            } catch (Exception e ) {
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * Shows an alert and reports the button click back on the request's own scheme and handle. If
     * showing the dialog throws, it replies with error code 12001. If jsonData cannot be read as
     * JSON, it replies with code 4.
     */
    private void showAlertEvent(final String jsonData, final GamebaseListener gamebaseListener) {

        Gson gson = new Gson();
        EngineMessage message = new EngineMessage();
        message = gson.fromJson(jsonData, EngineMessage.class);

        try {

            JSONObject json = new JSONObject(message.jsonData);

            String title = GamebaseJsonUtil.optString(json, "title");
            String alertMessage = GamebaseJsonUtil.optString(json, "message");

            try {
                Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, alertMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The outer message variable is reassigned after its declaration, so the
                        // anonymous listener cannot capture it. Instead it decodes the final
                        // request string again to get the scheme and handle.
                        Gson gson = new Gson();
                        EngineMessage message = new EngineMessage();
                        message = gson.fromJson(jsonData, EngineMessage.class);

                        gamebaseListener.onSendMessage(jsonData, new NativeMessage(message.scheme, message.handle, null, null, null));
                    }
                });
            } catch (Exception e ) {
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

                gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001,
                        domain, e));
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            gamebaseListener.onSendMessage(jsonData,  GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 4,
                    domain, e));
        }
    }

    /**
     * Builds a toast from jsonData's message and duration fields, and returns without showing
     * anything if jsonData cannot be parsed. optInt gives 0 when duration is absent or not
     * numeric, so a missing duration still shows a short toast. For example, duration 1 gives
     * Toast.LENGTH_LONG, while 2 or -1 match neither branch and no toast appears. No reply is
     * sent.
     */
    private void showToastWithType(String message, GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage engineMessage;

        engineMessage = gson.fromJson(message, EngineMessage.class);

        String toastMessage;
        int toastLength;
        try {
            JSONObject messageJson = new JSONObject(engineMessage.jsonData);
            toastMessage = GamebaseJsonUtil.optString(messageJson, "message");
            toastLength = messageJson.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }
        if(toastLength == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), toastMessage, Toast.LENGTH_SHORT);
        } else if(toastLength == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), toastMessage, Toast.LENGTH_LONG);
        }

    }

    /**
     * These scheme strings are the delegate keys registered in the constructor.
     */
    private class GamebaseUtil {
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_ALERT_EVENT = "gamebase://showAlertEvent";
    }
}
