package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A dictionary of Logger data.
 */
public class LogData extends HashMap<String, Object> {
    private static final long serialVersionUID = 3721944969307887185L;

    public LogData() {
        super();
    }

    public LogData(@NonNull Map<String, Object> m) {
        super(m);
    }

    /**
     * Register a field.
     *
     * @param key field key.
     * @param value field value.
     * @return If the key is not present in the map, returns {@code null}.
     * If the key is already present in the map, returns previous value which associated with the key.
     * If the previous value is {@code null}, returns {@code null} by key present in the map.
     * @throws UnsupportedOperationException if the {@code put} operation is not supported by this map.
     * @throws ClassCastException if the class of the specified key or value prevents it from being stored in this map.
     * @throws NullPointerException if the specified key or value is null, and this map not permit null keys or values.
     * @throws IllegalArgumentException if some property of the specified key or value prevents it from being stored in this map.
     */
    public Object setField(String key, Object value) {
        return super.put(key, convertValue(key, value));
    }

    /**
     * Convert value.
     *
     * @param key The key to be converted.
     * @param value The value to be converted.
     * @return If failed to convert, returns {@code null}.
     * If converted the specified value, returns a was converted value.
     */
    @Nullable
    private Object convertValue(String key, Object value) {
        // A null value is stored as null. Number and String values are kept as they are, and every
        // other value is stored as its toString() text.
        if (value == null) {
            return null;
        } else if (value instanceof Serializable) {
            if (value instanceof Number
                    || value instanceof String) {
                return value;
            } else if (value instanceof Map
                    && key != null && key.length() > 0 && key.charAt(0) == '_') {
                Map<String, Object> map = new HashMap<>();
                @SuppressWarnings("unchecked") Map<Object, Object> inputMap = (Map<Object, Object>) value;
                // Non-String keys are dropped, and each nested value is converted with its own
                // key. A nested map therefore survives only when its key also starts with '_'.
                // Entries that convert to null are left out.
                for (Object rawKey : inputMap.keySet()) {
                    if (rawKey instanceof String) {
                        String mapKey = (String) rawKey;
                        Object newMapValue = convertValue(mapKey, inputMap.get(rawKey));
                        if (newMapValue != null) {
                            map.put(mapKey, newMapValue);
                        }
                    }
                }
                return map;
            }
        }
        // Reached both for values that are not Serializable and for Serializable values of any
        // other type, such as Boolean, which becomes "true".
        return value.toString();
    }

    @Override
    public Object put(String key, Object value) {
        // Routed through setField so that every insertion, including those made by putAll, goes
        // through convertValue.
        return setField(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        // Inserts one entry at a time through setField instead of the bulk HashMap copy, which
        // would skip conversion.
        for (String key : m.keySet()) {
            setField(key, m.get(key));
        }
    }

    /**
     * Returns time of this log data created.
     */
    public long getCreateTime() {
        // The cast assumes createTime was stored as a Long. A missing entry gives 0.
        Long createTime = (Long) get("createTime");
        return createTime == null ? 0 : createTime;
    }

    /**
     * Set time of this log data transmitted.
     *
     * @param createTime Time of this log data transmitted.
     */
    void setSendTime(long createTime) {
        setField("sendTime", createTime);
    }

    /**
     * Returns logType of this log data.
     *
     * @return logType
     */
    @Nullable
    public String getLogType() {
        return (String) get("logType");
    }

    /**
     * Set logType of this log data.
     *
     * @param logType logType
     */
    public void setLogType(@NonNull String logType) {
        setField("logType", logType);
    }

    /**
     * Returns logLevel of this log data.
     *
     * @return logLevel
     */
    @Nullable
    public LogLevel getLogLevel() {
        String logLevel = (String) get("logLevel");
        if (logLevel == null || logLevel.isEmpty()) {
            return null;
        }
        // Throws IllegalArgumentException when the stored name is not a registered level.
        return LogLevel.fromName(logLevel);
    }

    /**
     * Set logLevel of this log data.
     *
     * @param logLevel logLevel
     */
    public void setLogLevel(@NonNull LogLevel logLevel) {
        setField("logLevel", logLevel.getName());
    }

    /**
     * Returns body of this log data.
     *
     * @return body
     */
    @Nullable
    public String getBody() {
        return (String) get("body");
    }

    /**
     * Set body of this log data.
     *
     * @param body body
     */
    public void setBody(@NonNull String body) {
        setField("body", body);
    }

    /**
     * Returns transactionID of this log data.
     *
     * @return transactionID of this log data.
     */
    @Nullable
    public String getTransactionId() {
        return (String) get("transactionID");
    }

    /**
     * Return projectName of this log data.
     *
     * @return projectName of this log data.
     */
    @Nullable
    public String getProjectName() {
        return (String) get("projectName");
    }

    /**
     * Return projectVersion of this log data.
     *
     * @return projectVersion of this log data.
     */
    @Nullable
    public String getProjectVersion() {
        return (String) get("projectVersion");
    }

    /**
     * Return logVersion of this log data.
     *
     * @return logVersion of this log data.
     */
    @Nullable
    public LogCategory getLogVersion() {
        String version = (String) get("logVersion");
        if (version == null || version.isEmpty()) {
            return null;
        }

        // Lookup is case-insensitive, so "V2" resolves to V2. An unregistered value throws
        // IllegalArgumentException.
        return LogCategory.fromString(version);
    }

    @Nullable
    public String getLogSource() {
        return (String) get("logSource");
    }
}
