/*
 * Public popup switches for the UI: enablePopup starts off, while the three specific popup flags
 * start on.
 */
package com.pridalio.android.gamebase.ui;

import com.pridalio.android.gamebase.base.ValueObject;

public class UIPopupConfiguration extends ValueObject {
    public boolean enablePopup = false;
    public boolean enableLaunchingStatusPopup = true;
    public boolean enableBanPopup = true;

    @Deprecated
    public boolean enableKickoutPopup = true;
}
