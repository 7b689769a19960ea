/*
 * Singleton registry that passes observer data on to two kinds of consumers. handleObserverData
 * asks messageDispatcher for a handler that fits the incoming ObserverData and gives it
 * messageHandler. Each resulting ObserverMessage becomes a JSON event for
 * GamebaseEventHandlerManager, and after that the same message goes to every registered Observer.
 * Observers are kept in a copy-on-write set, so code can add or remove them while a notification
 * loop runs. A loop that is already running keeps iterating the snapshot it started with.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverEventHandler;
import com.pridalio.android.gamebase.observer.ObserverEventHandlerFactory;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.ObserverRegistry;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

final class DeviceInfo implements ObserverRegistry {

    /**
     * Copy-on-write set: add and remove copy the backing array, and iteration reads a snapshot.
     * Equal observers are stored once, and changes made during notifyObservers apply from the next
     * notification.
     */
    private Set<Observer> observers = new CopyOnWriteArraySet<Observer>();
    /**
     * Public and replaceable. handleObserverData reads it on every call, so a replacement factory
     * affects only data that arrives later.
     */
    public ObserverEventHandlerFactory messageDispatcher = new ObserverEventHandlerFactory();

    private DeviceInfo() {
        // Bound once here, so every handler made by handleObserverData reports back into
        // dispatchToEventHandler of this instance.
        messageHandler = (message) -> dispatchToEventHandler(message);
    }

    public static DeviceInfo getInstance() {
        return ObserverManagerHolder.instance;
    }

    /* Receive message from the messageDispatcher. */
    private ObserverEventHandler.Listener messageHandler;

    /**
     * Holder idiom: the JVM initializes this class, and so creates the single instance, on the
     * first getInstance call.
     */
    private static class ObserverManagerHolder {
        public static final DeviceInfo instance = new DeviceInfo();
    }

    @Override
    public void addObserver(final Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");
            return;
        }

        // Set.add returns false for an observer equal to one already held. The set stays unchanged
        // and only a warning is logged.
        if (observers.add(observer) == false) {
            Logger.w("GamebaseObserverManager", "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    @Override
    public void removeObserver(final Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");
            return;
        }

        if (observers.remove(observer) == false ) {
            Logger.w("GamebaseObserverManager", "Removing Observer failed. Gamebase does not have the observer(" + observer.toString() + ").");
        }
    }

    @Override
    public void notifyObservers(final ObserverMessage message) {
        // Each observer runs inside its own try, so an exception from one is logged and the
        // remaining observers are still called.
        for ( Observer observer : observers ) {
            try {
                observer.onUpdate(message);
            } catch ( Exception e ) {
                e.printStackTrace();
                Logger.w("GamebaseObserverManager", "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }

    @Override
    public void handleObserverData(final ObserverData observerData) {
        messageDispatcher
                .createHandler(observerData)
                .handle(messageHandler);
    }

    @Override
    public void removeAllObservers() {
        observers.clear();
    }

    /**
     * Builds a JSON payload from message.data with the keys code, message and extras, and fills in
     * defaults for missing entries. For example, data holding only message "done" gives code -1,
     * message "done" and extras "". If a put throws, the exception is swallowed and
     * GamebaseEventHandlerManager gets nothing, but observers are still notified.
     */
    private void dispatchToEventHandler(ObserverMessage message) {
        JSONObject obj = new JSONObject();
        // A null message or null data skips the event-handler step. Observers are still notified
        // below with the same message, which may be null.
        if ( message != null && message.data != null ) {
            Map<String, Object> data = message.data;
            try {
                /* Add 'observer' + {event type} */
                String msgType = "observer" + Strings.capitalize(message.type);

                /* result code */
                if ( data.containsKey("code") ) {
                    obj.put("code", data.get("code"));
                } else {
                    // A missing code is reported as -1.
                    obj.put("code", -1);
                }

                /* message */
                if ( data.containsKey("message") ) {
                    obj.put("message", data.get("message"));
                } else {
                    obj.put("message", "");
                }

                /* extras */
                if ( data.containsKey("data") ) {
                    // The map's "data" entry is published under the name "extras" in the JSON.
                    obj.put("extras", data.get("data"));
                } else {
                    obj.put("extras", "");
                }

                /* Dispatch message to GamebaseEventHandler. */
                GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage(msgType, obj.toString()));
            } catch ( Exception e ) {
            }
        }

        /* Dispatch message to GamebaseObserver. */
        notifyObservers(message);
    }
}
