package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/** What an observer receives: the type and the data map ("code", "message", optionally "data"). */
public class ObserverMessage extends ValueObject {
    /**
     * Public and mutable; data is the map passed in, not a copy.
     */
    public String type;
    public Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
