/*
 * Turns a failed Gamebase call into ban details: the exception's extra string under the ban key is
 * parsed from JSON into the public fields, then the customer-service fields are refreshed from the
 * current launching information.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public class BanInfo extends ValueObject {
    private static final String ERROR_EXTRAS_KEY = "ban";

    private BanInfo() {
    }

    public static BanInfo from(final GamebaseException exception) {
        try {
            BanInfo banInfo = fromJson(exception.getExtraString(getExtrasKey()), BanInfo.class);
            banInfo.loadLaunchingInfo();
            return banInfo;
        } catch (Exception e) {
            // Any exception while reading or parsing ends here with null, so callers must check
            // the result.
            return null;
        }
    }

    //===============================================================================================
    // Declare All Public Fields
    //===============================================================================================

    public String banType;
    public String userId;
    public String message;
    public long beginDate;
    public long endDate;
    public String csUrl;
    public String csInfo;

    //===============================================================================================
    // Private Methods
    //===============================================================================================

    private void loadLaunchingInfo() {
        try {
            LaunchingInfo info = Gamebase.Launching.getLaunchingInformations();
            // Without launching info, the csUrl and csInfo parsed from JSON are kept, and errors
            // in this method are swallowed so the ban info is still returned.
            if (info == null) {
                return;
            }

            csUrl = info.getCsUrl();
            csInfo = info.getCsInfo();
            // csInfo becomes empty text instead of null, while csUrl is not normalized and can
            // stay null.
            if (csInfo == null) {
                csInfo = "";
            }
        } catch (Exception ignored) {
        }
    }

    private static String getExtrasKey() {
        return ERROR_EXTRAS_KEY;
    }
}
