/*
 * Screen orientation modes as int constants; the values are not consecutive, so they cannot serve
 * as indexes.
 */
package com.pridalio.android.gamebase.base;

public class ScreenOrientation {
    public static final int UNSPECIFIED = 0;
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 4;
    public static final int LANDSCAPE_REVERSE = 8;
    public static final int LANDSCAPE_SENSOR = 12;
    public static final int FULL_SENSOR = 13;
}
