package com.pridalio.android.gamebase;

/**
 * Defines type of web page.
 * @see GamebaseWebViewConfiguration.Builder#setStyle(int)
 */
public class GamebaseWebViewStyle {
    /**
     * BROWSER style. This style has a typical web browser appearance.
     */
    public static final int BROWSER = 0;
    /**
     * POPUP style. This style shows the content in a popup.
     */
    public static final int POPUP = 1;
}
