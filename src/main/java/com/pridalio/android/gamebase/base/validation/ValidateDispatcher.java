package com.pridalio.android.gamebase.base.validation;

/**
 * Hands a failed validation to the decorator when one is set; without one the failure is thrown.
 */
public class ValidateDispatcher {
    private ValidateDecorator decorator;

    public void setDecorator(ValidateDecorator decorator) {
        this.decorator = decorator;
    }

    /**
     * Without a decorator the caller's flow stops here; with one, dispatch returns and the caller
     * goes on.
     */
    public void dispatch(RuntimeException exception) {
        if (decorator == null) {
            throw exception;
        }
        decorator.reportException(exception);
    }
}
