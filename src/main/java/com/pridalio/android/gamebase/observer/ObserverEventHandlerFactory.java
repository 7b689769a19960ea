package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/** Turns observed data into the message observers and event handlers receive. */
public class ObserverEventHandlerFactory {
    public ObserverEventHandler createHandler(ObserverData observerData) {
        Map<String, Object> data = new HashMap<>();
        // "code" is always present, 0 when never set.
        data.put("code", observerData.code);
        // A null message is left out of the map, not stored as null.
        if (observerData.message != null) {
            data.put("message", observerData.message);
        }
        return new ObserverEventHandler(new ObserverMessage(observerData.type, data));
    }
}
