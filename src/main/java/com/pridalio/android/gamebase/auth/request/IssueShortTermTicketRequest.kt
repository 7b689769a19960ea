/*
 * Builds the issueShortTermTicket gateway request for a logged-in user. The access token, API
 * version and app ID are read once, when the object is constructed.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

internal class IssueShortTermTicketRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo): GatewayRequest(
        "issueShortTermTicket",
        Gamebase.getAccessToken(),
        GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        GamebaseSystemInfo.getInstance().appId.toString()
) {

    init {
        addParameter("userId", shortTermsTicketRequestInfo.userId)
        addParameter("purpose", shortTermsTicketRequestInfo.purpose)
        // expiresIn is clamped to 1..300 seconds before sending, so 0 goes out as 1 and 600 as
        // 300.
        addParameter("expiresIn", shortTermsTicketRequestInfo.expiresIn.clampExpiresIn)
    }

}
