package com.pridalio.android.gamebase.base.validation;

/**
 * Told of each failed validation instead of it being thrown (see ValidateDispatcher).
 */
public abstract class ValidateDecorator {
    /**
     * Does nothing by default; a subclass decides what a failure turns into.
     */
    public void reportException(Exception exception) {
    }
}
