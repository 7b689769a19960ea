/*
 * Singleton that receives server push data and delivers it in two stages. handleServerPush first
 * calls every ServerPushListener synchronously. It then gets a ServerPushEventHandler from
 * messageFactory and either runs it at once or, while the app is marked as in background, queues
 * it in pendingEvents until onEnterForeground drains the queue. A handler's result goes through
 * resultCallback and is posted to the main thread. There it becomes a JSON event for
 * GamebaseEventHandlerManager, followed by a ServerPushEventMessage for each registered
 * ServerPushEvent. The foreground flag changes only through the tracker returned by
 * getForegroundState, so queuing happens only if that tracker receives lifecycle callbacks.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

final class ReportManager {
    private CopyOnWriteArraySet<ServerPushListener> listeners = new CopyOnWriteArraySet<ServerPushListener>();
    private Set<ServerPushEvent> events = new CopyOnWriteArraySet<ServerPushEvent>();

    public ServerPushEventHandlerFactory messageFactory = new ServerPushEventHandlerFactory();

    /**
     * Starts in foreground, so pushes that arrive before any background callback are handled at
     * once.
     */
    private ForegroundTracker foregroundState = new ForegroundTracker();
    /**
     * Plain list that fills only in background and is emptied in arrival order by
     * resumePendingEvents.
     */
    private List<ServerPushEventHandler> pendingEvents = new ArrayList<ServerPushEventHandler>();
    private ServerPushEventHandler.Listener resultCallback;

    private ReportManager() {
        // Every handler result is posted again, so forwardToEventHandler always runs on the main
        // thread, whatever thread the handler calls back on.
        resultCallback = (data) -> {
            postToMainThread(data);
        };
    }

    public static ReportManager getInstance() {
        return ServerPushEventManagerHolder.instance;
    }

    private static class ServerPushEventManagerHolder {
        private static final ReportManager instance = new ReportManager();
    }

    private class ForegroundTracker implements ActivityLifecycleTracker.ForegroundListener {
        private boolean foreground = true;

        public ForegroundTracker() {}

        @Override
        public void onEnterForeground() {
            foreground = true;
            // The flag is set before draining, so a push that arrives on this thread during the
            // drain is handled directly instead of being queued.
            resumePendingEvents();
        }

        @Override
        public void onEnterBackground() {
            foreground = false;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    private void postToMainThread(ServerPushData serverPushData) {
        // Creates a new Handler on the main looper for each push. post queues the work instead of
        // running it inline, so delivery is asynchronous even when this is called from the main
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            forwardToEventHandler(serverPushData);
        });
    }

    private void forwardToEventHandler(final ServerPushData serverPushData) {
        // The event name is "serverPush" plus the push type, passed through the project's
        // Strings.capitalize.
        String eventName = "serverPush" + Strings.capitalize(serverPushData.type);

        JSONObject jsonObject = new JSONObject();

        String data = serverPushData.data;
        // With null data the "extras" key is left out entirely. A failed put is ignored in the
        // same way.
        if (data != null) {
            try {
                jsonObject.put("extras", data);
            } catch(Exception e) {
                // ignore exception
            }
        }

        Map<String, Object> popupMap = serverPushData.popupMap;
        if (popupMap != null) {
            try {
                // The popup map is converted with JsonUtil. If conversion or put throws, "popup"
                // is left out and the rest is still sent.
                jsonObject.put("popup", JsonUtil.toJSONObject(popupMap));
            } catch(Exception e) {
                // ignore exception
            }
        }

        /* Dispatch message to GamebaseEventHandler. */
        GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage(eventName, jsonObject.toString()));

        // Event receivers get the raw type and data string, not the JSON built above, and always
        // after the event handlers.
        notifyEvents(new ServerPushEventMessage(serverPushData.type, serverPushData.data));
    }

    private void notifyListeners(@NonNull ServerPushData serverPushData) {
        // There is no try here, so an exception from one listener stops the loop and leaves
        // handleServerPush before the push is handled or queued.
        for ( ServerPushListener listener : listeners )  {
            listener.onServerPush(serverPushData);
        }
    }

    private void resumePendingEvents() {
        Iterator<ServerPushEventHandler> i = pendingEvents.iterator();

        while (i.hasNext()) {
            ServerPushEventHandler eventHandler = i.next();
            // Each handler is removed before it is handled, so it is dispatched once, in the order
            // it was queued.
            i.remove();

            eventHandler.handle(resultCallback);
        }
    }

    public void addListener(final ServerPushListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ServerPushListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void handleServerPush(@NonNull ServerPushData serverPushData) {
        ServerPushEventHandler eventHandler = messageFactory.createHandler(serverPushData);
        notifyListeners(serverPushData);

        // In background the handler is stored, not run. The listeners above have already been
        // called whatever the state.
        if ( !foregroundState.isForeground() ) {
            Logger.d("GamebaseServerPushEventManager", "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            pendingEvents.add(eventHandler);
        } else {
            eventHandler.handle(resultCallback);
        }
    }

    public void addEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        // An event equal to one already held is rejected and only logged.
        if (events.add(event) == false) {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void removeEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        if (events.remove(event) == false ) {
            Logger.w("GamebaseServerPushEventManager", "Removing ServerPushEvent failed. Gamebase does not have the event(" + event.toString() + ").");
        }
    }

    public void clearEvents() {
        events.clear();
    }

    public void notifyEvents(ServerPushEventMessage message) {
        // Each event is called in its own try, so one failing receiver does not stop the others.
        for ( ServerPushEvent event : events ) {
            try {
                event.onReceive(message);
            } catch ( Exception e ) {
                e.printStackTrace();
                Logger.w("GamebaseServerPushEventManager", "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    public ActivityLifecycleTracker.ForegroundListener getForegroundState() {
        return foregroundState;
    }
}
