/*
 * Maps a push data type to the handler that processes it. The three kickout types, matched
 * ignoring case, each get a new KickoutEventHandler. Any other type gets an anonymous handler that
 * only logs a warning and completes immediately with the unchanged data.
 */
package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

public class ServerPushEventHandlerFactory {

    public ServerPushEventHandler createHandler(@NonNull ServerPushData data) {

    	final String type = data.type;

    	if (type.equalsIgnoreCase("appKickout")) {
    		return new KickoutEventHandler(data);
    	} else if (type.equalsIgnoreCase("appKickoutMessageReceived")) {
    		return new KickoutEventHandler(data);
    	}else if (type.equalsIgnoreCase("transferKickout")) {
			return new KickoutEventHandler(data);
		} else {
            // default
            return new ServerPushEventHandler(data) {
                @Override
                public void handle(Listener listener) {
                    Logger.w("ServerPushEventHandlerFactory", "The ServerPushType(" + type + ") is not defined internally. Therefore, there is nothing to do.");
                    // A null listener is tolerated here.
                    if (listener != null) {
                        listener.onComplete(data);
                    }
                }
            };
        }
    }
}
