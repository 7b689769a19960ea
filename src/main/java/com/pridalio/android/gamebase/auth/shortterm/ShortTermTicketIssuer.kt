/*
 * Issues short-term tickets over the WebSocketManager. Three entry points choose a request and all
 * pass into issueTicketInternal: the caller's own request, IssueShortTermTicketRequest, or
 * IssueShortTermTicketWithoutLoginRequest. It suspends until the response callback resumes it with
 * a Pair. On success that Pair holds the ticket and a null error; on failure it holds a null
 * ticket and an exception. A null socket, a success with no response, and an unparsable body all
 * become SERVER_UNKNOWN_ERROR, and the last two are also sent as internal reports.
 */
package com.pridalio.android.gamebase.auth.shortterm

import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.auth.request.IssueShortTermTicketRequest
import com.pridalio.android.gamebase.auth.request.IssueShortTermTicketWithoutLoginRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.sendInternalReport
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Log tag shared by every log line in this file.
 */
private const val TAG = "ShortTermTicket"

/**
 * @suppress
 */
suspend fun requestTicket(
    webSocket: WebSocketManager?,
    info: ShortTermsTicketRequestInfo,
    request: WebSocketRequest
): Pair<String?, GamebaseException?> {
    // Passes the caller's request through unchanged; info serves only for the userId in the log
    // line.
    return issueTicketInternal(webSocket, info, request)
}

/**
 * @suppress
 */
suspend fun issueTicket(
    webSocket: WebSocketManager?,
    info: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    // Builds IssueShortTermTicketRequest from the same info that is then logged.
    return issueTicketInternal(webSocket, info, IssueShortTermTicketRequest(info))
}

internal suspend fun issueTicketByInfo(
    webSocket: WebSocketManager?,
    info: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    // Same flow as issueTicket but with the WithoutLogin request type; internal, so it can only be
    // called from within this module.
    return issueTicketInternal(webSocket, info, IssueShortTermTicketWithoutLoginRequest(info))
}

/**
 * Each branch below resumes the continuation exactly once, which suspendCoroutine requires.
 */
private suspend fun issueTicketInternal(
    webSocket: WebSocketManager?,
    info: ShortTermsTicketRequestInfo,
    request: WebSocketRequest
): Pair<String?, GamebaseException?> = suspendCoroutine { continuation ->
    if (webSocket == null) {
        // With no socket, no network call is made and the coroutine resumes at once with an
        // unknown-server error.
        val message = "'webSocket' is null"
        continuation.resume(
            Pair(
                null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                    GamebaseError.SERVER_UNKNOWN_ERROR,
                    message
                )
            )
        )

    } else {
        webSocket.request(request, object : ResponseCallback {
            override fun onResponse(
                webSocket: WebSocket,
                response: WebSocketResponse?,
                e: GamebaseException?
            ) {
                // Logs the API id, the userId and the response, which may still be null here.
                Logger.v(TAG, request.apiId + "(" + info.userId + ") : " + response)

                // When isSuccess() does not hold for e, the else branch hands e back unchanged as
                // the error.
                if (e.isSuccess()) {
                    // A success signal with no response is treated as an unknown server error: it
                    // is logged, reported internally and returned.
                    if (response == null) {
                        Logger.w(
                            TAG,
                            "GamebaseException is null but response is null, too!"
                        )

                        val error = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                            GamebaseError.SERVER_UNKNOWN_ERROR,
                            "GamebaseException is null but response is null, too!"
                        )

                        sendInternalReport(
                            "suspendIssueShortTermTicketInternal",
                            "GamebaseException is null but response is null, too!",
                            error
                        )

                        continuation.resume(Pair(null, error))

                    } else if (response.isSuccessful) {
                        // The ticket is parsed from the response's string form, not from a typed
                        // body.
                        val ticketInfo = ShortTermTicketInfo.from(response.toString())
                        // This one check covers both a failed parse (null ticketInfo) and a parsed
                        // object without a ticket.
                        if (ticketInfo?.ticket == null) {
                            val message =
                                "Failed to convert response to ShortTermTicketInfo VO." +
                                        "\nresponse : $response"

                            Logger.w(
                                TAG,
                                message
                            )

                            val error = GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                GamebaseError.SERVER_UNKNOWN_ERROR,
                                message
                            )

                            // Reports the parse failure internally, with the raw response included
                            // in the message.
                            sendInternalReport(
                                "suspendIssueShortTermTicketInternal",
                                message,
                                error
                            )

                            continuation.resume(Pair(null, error))

                        } else {
                            // Only the ticket string is returned; any other fields of
                            // ShortTermTicketInfo are dropped.
                            continuation.resume(Pair(ticketInfo.ticket, null))
                        }

                    } else {
                        // A server-reported failure is turned into an exception by the response
                        // itself, named with the request's API id, and is not reported internally.
                        continuation.resume(
                            Pair(
                                null,
                                response.toGamebaseException(
                                    "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                    request.apiId
                                )
                            )
                        )
                    }

                } else {
                    Logger.w(
                        TAG,
                        "webSocket.request() failed : $e"
                    )

                    // The transport exception is returned as is, with a warning log but no
                    // internal report.
                    continuation.resume(Pair(null, e))
                }
            }
        })
    }
}
