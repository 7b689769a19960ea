package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

/** One observed change, as the SDK's modules report it. */
public class ObserverData extends ValueObject {
    public final String type;
    /**
     * 0 when the builder never set a code.
     */
    public final int code;
    /**
     * null when unset; the factory then leaves "message" out.
     */
    public final String message;

    /**
     * Fields are final: later builder calls do not change a built object.
     */
    private ObserverData(Builder builder) {
        type = builder.type;
        code = builder.code;
        message = builder.message;
    }

    public static class Builder {
        /**
         * Required by the Builder constructor and fixed from then on.
         */
        private final String type;
        private int code;
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder withCode(int code) {
            this.code = code;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
