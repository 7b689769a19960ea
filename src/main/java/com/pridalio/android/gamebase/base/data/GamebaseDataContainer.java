package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A result handed on as its JSON text (e.g. the terms view's {isTermsUIOpened, agreePush, pushConfiguration}).
 */
public class GamebaseDataContainer extends ValueObject {
    private final String data;

    /**
     * Kept as text; a reader parses it in the shape its producer used.
     */
    public GamebaseDataContainer(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
