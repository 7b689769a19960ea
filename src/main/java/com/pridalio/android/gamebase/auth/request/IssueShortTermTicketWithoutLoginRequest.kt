/*
 * Builds the issueShortTermTicketWithoutLogin gateway request. It takes the same parameters as the
 * logged-in variant but passes null in place of an access token.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

internal class IssueShortTermTicketWithoutLoginRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) : GatewayRequest(
        "issueShortTermTicketWithoutLogin",
        null,
        GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        GamebaseSystemInfo.getInstance().appId.toString()
) {

    init {
        addParameter("userId", shortTermsTicketRequestInfo.userId)
        addParameter("purpose", shortTermsTicketRequestInfo.purpose)
        // Out-of-range lifetimes are clamped here too: -5 is sent as 1 and 301 as 300.
        addParameter("expiresIn", shortTermsTicketRequestInfo.expiresIn.clampExpiresIn)
    }

}
