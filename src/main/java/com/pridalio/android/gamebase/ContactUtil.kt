package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.contact.ContactUrlType

/**
 * csType is compared with the enum constant's name, so case must match and null never matches.
 */
internal object ContactUtil {
    /**
     * The Gamebase customer service page knows a logged-in user by a short-term ticket in its URL;
     * the other types take none, and no ticket is issued without a login.
     */
    fun canIssueTicket(csType: String?, userId: String?, accessToken: String?) =
        csType == ContactUrlType.GAMEBASE.name && !userId.isNullOrEmpty() && !accessToken.isNullOrEmpty()
}
