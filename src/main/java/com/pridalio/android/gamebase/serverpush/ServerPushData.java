/*
 * Holds one server push event: its type, stamp, version and raw data, four flags for what a
 * receiver should do (disconnect, stop heartbeat, show a popup, log out), an optional popup text
 * map and extra data. Instances are made through the nested Builder, whose defaults enable
 * disconnect, heartbeat stop and popup but not logout; the public fields stay mutable after build.
 */
package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

public final class ServerPushData extends ValueObject {
    public String type;
    public String stamp;
    public String version;
    public String data;

    public boolean isDisconnect;
    public boolean isStopHeartbeat;
    public boolean isPopup;
    public boolean isLogout;

    /**
     * The same map reference the builder held, not a copy.
     */
    public Map<String, Object> popupMap;

    public String extraData;

    private ServerPushData() {
    }

    public ServerPushData(@NonNull Builder builder) {
        type = builder.type;
        stamp = builder.stamp;
        version = builder.version;
        data = builder.data;
        isDisconnect = builder.isDisconnect;
        isStopHeartbeat = builder.isStopHeartbeat;
        isPopup = builder.isPopup;
        isLogout = builder.isLogout;
        popupMap = builder.popupMap;
        extraData = builder.extraData;
    }

    public static class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;

        private boolean isDisconnect = true;
        private boolean isStopHeartbeat = true;
        private boolean isPopup = true;
        private boolean isLogout = false;
        private Map<String, Object> popupMap;
        private String extraData;

        public Builder(@NonNull String type, @NonNull String stamp, @NonNull String version, @NonNull String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        /**
         * Copies every field and flag but replaces the type. popupMap is copied into a new HashMap
         * one level deep, so nested message maps stay shared, and a null map stays null.
         */
        public static Builder copyWithType(@NonNull Builder old, @NonNull String type) {
            Builder builder = new Builder(type, old.stamp, old.version, old.data);
            builder.isDisconnect = old.isDisconnect;
            builder.isStopHeartbeat = old.isStopHeartbeat;
            builder.isPopup = old.isPopup;
            builder.isLogout = old.isLogout;
            builder.extraData = old.extraData;

            if (old.popupMap != null) {
                builder.popupMap = new HashMap<>();
                builder.popupMap.putAll(old.popupMap);
            }

            return builder;
        }

        /**
         * A same-type copy, delegating to copyWithType with the old type.
         */
        public static Builder copy(@NonNull Builder old) {
            return Builder.copyWithType(old, old.type);
        }

        public Builder setStopHeartbeat(boolean stopHeartbeat) {
            isStopHeartbeat = stopHeartbeat;
            return this;
        }

        public Builder setDisconnect(boolean disconnect) {
            isDisconnect = disconnect;
            return this;
        }

        public Builder setLogout(boolean logout) {
            isLogout = logout;
            return this;
        }

        public Builder setPopup(boolean popup) {
            isPopup = popup;
            return this;
        }

        /**
         * Each call yields a new object that shares the builder's popupMap reference, so later
         * changes to that map show in every built instance.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }

        /**
         * Stores the caller's map itself; no copy is taken.
         */
        public Builder setPopupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }
    }
}
