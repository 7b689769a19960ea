/*
 * Callback contract for receiving a server push event message.
 */
package com.pridalio.android.gamebase.serverpush;

public interface ServerPushEvent {

    void onReceive(ServerPushEventMessage m);
}
