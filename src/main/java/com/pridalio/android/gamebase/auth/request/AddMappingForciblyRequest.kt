/*
 * Builds the gateway request for the addMappingForcibly call, authorized with the current user's
 * access token, and copies the forcing-mapping ticket's fields into request parameters during
 * construction.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket

internal class AddMappingForciblyRequest(
    userId: String,
    currentUserAccessToken: String,
    forcingMappingTicket: ForcingMappingTicket,
    serverApiVersion: String,
    appId: String
) : GatewayRequest(
    "addMappingForcibly",
    currentUserAccessToken,
    serverApiVersion,
    appId
) {

    init {
        addParameter("userId", userId)
        addParameter("forcingMappingKey", forcingMappingTicket.forcingMappingKey)

        // mappedUserId is added only when the ticket has one, so a null value leaves the parameter
        // out.
        forcingMappingTicket.mappedUserId?.let {
            addParameter("mappedUserId", it)
        }

        // tokenInfo is sent as a nested map pairing idPCode with accessToken.
        addParameter("tokenInfo", mapOf(
            "idPCode" to forcingMappingTicket.idPCode,
            "accessToken" to forcingMappingTicket.accessToken
        ))
    }

}
