/*
 * Rebuilds a forcing-mapping ticket from a GamebaseException by parsing the JSON string kept in
 * the exception's extras under a fixed key. The inherited fromJson fills the public fields.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

public final class ForcingMappingTicket extends ValueObject {
    private static final String ERROR_EXTRAS_KEY = "forcingMappingTicket";

    public String accessToken;
    public String forcingMappingKey;
    public String idPCode;
    public String mappedUserId;
    public String mappedUserValid;
    public long   expirationDate;

    /**
     * Outside code gets instances only through from().
     */
    private ForcingMappingTicket() {

    }

    private static String getErrorExtrasKey() {
        return ERROR_EXTRAS_KEY;
    }

    @Nullable
    public static ForcingMappingTicket from(@NonNull GamebaseException exception) {
        try {
            return fromJson(exception.getExtraString(getErrorExtrasKey()), ForcingMappingTicket.class);
        } catch (Exception e) {
            // Any exception thrown while reading or parsing the extra is swallowed and turned into
            // null, so callers must check for null.
            return null;
        }
    }
}
