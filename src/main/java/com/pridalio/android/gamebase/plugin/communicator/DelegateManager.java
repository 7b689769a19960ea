package com.pridalio.android.gamebase.plugin.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugins register a delegate per scheme; the engine hands every message to dispatch. A sync
 * delegate's return value is the whole reply; an async one replies through the listener.
 */
public class DelegateManager {
    public interface AsyncListener {
        void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener);
    }

    public interface SyncListener {
        String onSyncDelegate(String messagePacket, GamebaseListener gamebaseListener);
    }

    private static final DelegateManager instance = new DelegateManager();
    /**
     * Static and concurrent, so plugins can register while dispatch reads on another thread.
     */
    private static final Map<String, AsyncListener> asyncDelegates = new ConcurrentHashMap<>();
    private static final Map<String, SyncListener> syncDelegates = new ConcurrentHashMap<>();

    private final String domain = GamebasePluginUtil.makeDomain(DelegateManager.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(DelegateManager.class.getSimpleName());

    public static DelegateManager getInstance() {
        return instance;
    }

    public static void addAsyncDelegate(String scheme, AsyncListener listener) {
        // One delegate per scheme: a later add for the same scheme replaces the earlier one.
        asyncDelegates.put(scheme, listener);
    }

    public static void addSyncDelegate(String scheme, SyncListener listener) {
        syncDelegates.put(scheme, listener);
    }

    /**
     * Runs the delegate of the message's scheme. Returns a sync delegate's reply, else null. A
     * message that is not JSON (4) or has no delegate (10) is answered through the listener.
     */
    public String dispatch(String messagePacket, GamebaseListener gamebaseListener) {
        EngineMessage message;
        try {
            // Gson returns null for an empty packet, so message may be null below.
            message = new Gson().fromJson(messagePacket, EngineMessage.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // The packet could not be read, so the error has no scheme or handle.
            gamebaseListener.onSendMessage(messagePacket, GamebasePluginUtil.makeErrorMessage(null, null,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return null;
        }
        String scheme = (message != null) ? message.scheme : null;
        // Sync is looked up first: a scheme registered both ways always goes to its sync delegate.
        SyncListener syncListener = (scheme != null) ? syncDelegates.get(scheme) : null;
        if (syncListener != null) {
            // The engine gets this return value as the whole reply; nothing goes through the
            // listener.
            return syncListener.onSyncDelegate(messagePacket, gamebaseListener);
        }
        AsyncListener asyncListener = (scheme != null) ? asyncDelegates.get(scheme) : null;
        if (asyncListener != null) {
            asyncListener.onAsyncDelegate(messagePacket, gamebaseListener);
            return null;
        }
        // A missing scheme shows as "null" in this text.
        Exception e = new IllegalArgumentException("No delegate for the scheme: " + scheme);
        Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.getMessage()));
        gamebaseListener.onSendMessage(messagePacket, GamebasePluginUtil.makeErrorMessage(scheme,
                (message != null) ? message.handle : null, GamebaseError.NOT_SUPPORTED, domain, e));
        return null;
    }
}
