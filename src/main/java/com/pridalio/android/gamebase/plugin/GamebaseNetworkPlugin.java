/*
 * Answers synchronous engine queries about the network. Three schemes are registered, and each
 * handler returns its answer as a string straight from the delegate. Type and type name are
 * converted to text by string concatenation, and connectivity is wrapped in a one-key JSON object.
 * Any exception is logged as a warning and yields an empty string.
 */
package com.pridalio.android.gamebase.plugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;

import org.json.JSONObject;

public class GamebaseNetworkPlugin {
    private int handle;
    private String gameObjectName;
    private String responseMethodName;

    /**
     * Only prefix is used in this class, to label warning log lines.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseNetworkPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseNetworkPlugin.class.getSimpleName());

    /**
     * API
     */
    private class GamebaseNetwork {
        /**
         * All three schemes are sync delegates, so each handler's return string is the whole
         * response.
         */
        public static final String NETWORK_API_GET_TYPE = "gamebase://getType";
        public static final String NETWORK_API_GET_TYPE_NAME = "gamebase://getTypeName";
        public static final String NETWORK_API_IS_CONNECTED = "gamebase://isConnected";
    }


    /**
     * Constructor
     *
     */
    public GamebaseNetworkPlugin() {
        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getType(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE_NAME, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getTypeName(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_IS_CONNECTED, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return isConnected(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * The request payload is not read. The answer depends only on current network state.
     */
    private String getType(String jsonData, GamebaseListener gamebaseListener){
        try {
            // Concatenation gives the text form of getType's result; for example, a value of 1 is
            // returned as "1".
            return Gamebase.Network.getType() +"";
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getTypeName(String jsonData, GamebaseListener gamebaseListener){
        try {
            // Concatenating with "" makes a null type name come back as the text "null", not as an
            // empty string.
            return Gamebase.Network.getTypeName() +"";
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    /**
     * Unlike the other two queries, this answer is JSON, for example {"isConnected":true}, so the
     * engine side has to parse it.
     */
    private String isConnected(String jsonData, GamebaseListener gamebaseListener){
        try {
            JSONObject isConnectedJson = new JSONObject();
            // JSONObject.put declares a checked JSONException, which is one reason this code sits
            // inside the try.
            isConnectedJson.put("isConnected",Gamebase.Network.isConnected());
            return isConnectedJson.toString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        // Reached only after an exception. An empty string is not valid JSON, so callers must
        // handle it separately from the object form.
        return "";
    }
}
