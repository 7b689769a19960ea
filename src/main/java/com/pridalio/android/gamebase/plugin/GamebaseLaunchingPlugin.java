/*
 * Answers synchronous engine queries for launching information and launching status by returning
 * strings directly from the registered delegates. Each query ignores its request payload. On null
 * results or exceptions it returns an empty string, and exceptions are also logged as warnings.
 */
package com.pridalio.android.gamebase.plugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;

public class GamebaseLaunchingPlugin {
    private int handle;
    private String gameObjectName;
    private String responseMethodName;

    /**
     * Only prefix is used in this class, to label warning log lines.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseLaunchingPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseLaunchingPlugin.class.getSimpleName());

    /**
     * API
     */
    private class GamebaseLaunching {
        /**
         * Both schemes are registered as sync delegates. The string returned from the handler is
         * the answer, and no listener message is sent.
         */
        public static final String NLAUNCHING_API_GET_LAUNCHING_INFORMATIONS = "gamebase://getLaunchingInformations";
        public static final String NLAUNCHING_API_GET_LAUNCHING_STATUS = "gamebase://getLaunchingStatus";
    }

    /**
     * Constructor
     */
    public GamebaseLaunchingPlugin() {
        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_GET_LAUNCHING_INFORMATIONS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getLaunchingInformations(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_GET_LAUNCHING_STATUS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getLaunchingStatus(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * The result is serialized with the value object's own toJsonString. A null result and a
     * thrown exception both return "", so the engine cannot tell them apart.
     */
    private String getLaunchingInformations(String jsonData, GamebaseListener gamebaseListener) {
        try {
            // json 없음
            ValueObject result = Gamebase.Launching.getLaunchingInformations();

            if (result == null) {
                return "";
            }

            return result.toJsonString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getLaunchingStatus(String jsonData, GamebaseListener gamebaseListener) {
        try {
            // json 없음
            return Gamebase.Launching.getLaunchingStatus() + "";
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }
}
