/*
 * Runs the three account-withdrawal calls (permanent withdrawal, temporary withdrawal and
 * cancelling a temporary withdrawal) as suspend functions over the WebSocket client. Each call
 * builds a request from the user id, the access token and the API version and app id fixed at
 * construction. It hands the request to the client with a callback that owns the suspended
 * continuation. The caller stays suspended until that callback resumes it. Only the temporary
 * withdrawal returns data: a Result2 holding the TemporaryWithdrawalInfo read from the response
 * JSON. The other two return null on success or the error otherwise.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.auth.AuthErrorFactory
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.WithdrawRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The constructor defaults every argument to null, so an instance can be built without a client,
 * but any request made on such an instance throws before anything is sent.
 */
internal class AuthWithdrawal(
    client: WebSocketManager? = null,
    serverApiVersion: String? = null,
    appId: String? = null
) : Withdrawable, TemporaryWithdrawable {
    /**
     * These three values are assigned only in the init block and are shared by all three requests.
     */
    private val client: WebSocketManager?
    private val serverApiVersion: String?
    private val appId: String?

    override suspend fun requestTemporaryWithdrawalSuspend(
        userId: String?,
        accessToken: String?
    ): Result2<GamebaseException, TemporaryWithdrawalInfo> = suspendCoroutine { continuation ->
        Logger.d(
            TAG,
            "requestTemporaryWithdrawal()"
        )
        // The API version, app id and client are nullable in the constructor, but every request
        // asserts them non-null, so a missing one throws before any request is sent.
        val request = TemporaryWithdrawalRequest(userId!!, accessToken!!, serverApiVersion!!, appId!!)
        // suspendCoroutine keeps the caller suspended until the callback calls resume; if the
        // client never invokes the callback, the caller never continues.
        client!!.request(request, TemporaryWithdrawalCallback(continuation))
    }

    /**
     * Returns null when the withdrawal succeeds and the GamebaseException describing the failure
     * otherwise.
     */
    override suspend fun withdrawSuspend(
        userId: String?,
        accessToken: String?
    ): GamebaseException? = suspendCoroutine { continuation ->

        Logger.d(TAG, "requestWithdraw()")

        // Only the permanent withdrawal checks userId for emptiness; the temporary and cancel
        // requests only assert it non-null.
        Validate.checkNotEmpty(userId, "userId")

        // Unlike the other two requests, accessToken is passed through without a non-null
        // assertion.
        val request = WithdrawRequest(userId, accessToken, serverApiVersion!!, appId!!)
        client!!.request(request, WithdrawCallback(continuation))
    }

    override suspend fun cancelTemporaryWithdrawalSuspend(
        userId: String?,
        accessToken: String?
    ): GamebaseException? = suspendCoroutine { continuation ->

        Logger.d(TAG, "cancelTemporaryWithdrawal()")

        val request = CancelTemporaryWithdrawalRequest(userId!!, accessToken!!, serverApiVersion!!, appId!!)
        client!!.request(request, CancelCallback(continuation))
    }

    /**
     * Every branch resumes the continuation once and then returns, because resuming the same
     * continuation a second time throws IllegalStateException.
     */
    private class WithdrawCallback(private val continuation: Continuation<GamebaseException?>) : ResponseCallback {
        override fun onResponse(webSocket: WebSocket, response: WebSocketResponse?, exception: GamebaseException?) {
            // Here any non-null exception is handed back as the result whatever its code, whereas
            // the other two callbacks first ask Gamebase.isSuccess.
            if (exception != null) {
                continuation.resume(exception)
                return
            }

            Validate.checkNotNull(response, "response")

            // A response with code -4100401 also counts as a successful withdrawal.
            if (!response!!.isSuccessful && response.resultCode != -4100401) {
                Logger.v(TAG, "Request withdraw failed (" + response.rawResponse + ")")
                // The error is built by AuthErrorFactory from the server response, labelled with
                // the API name "withdraw".
                continuation.resume(AuthErrorFactory.fromResponse(DOMAIN, "withdraw", response))
                return
            }

            Logger.d(TAG, "Request withdraw successful")
            continuation.resume(null)
        }
    }

    /**
     * Resumes with Result2.failure on every error path, so callers read either the info or the
     * exception from the one result value.
     */
    private class TemporaryWithdrawalCallback(private val continuation: Continuation<Result2<GamebaseException, TemporaryWithdrawalInfo>>) : ResponseCallback {
        override fun onResponse(webSocket: WebSocket, response: WebSocketResponse?, exception: GamebaseException?) {
            if (!Gamebase.isSuccess(exception)) {
                continuation.resume(Result2.failure(exception!!))
                return
            }

            if (response == null) {
                continuation.resume(
                    Result2.failure(
                        GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.AUTH_UNKNOWN_ERROR,
                            "'response' is null!"
                        )
                    )
                )
                return
            }

            if (response.isSuccessful) {
                var authToken: AuthToken? = null
                try {
                    // If parsing throws, the exception is only logged and authToken stays null, so
                    // control falls through to the AUTH_UNKNOWN_ERROR failure below.
                    authToken = ValueObject.fromJson(
                        response.rawResponse,
                        AuthToken::class.java
                    )
                } catch (e: Exception) {
                    Logger.v(
                        TAG,
                        e.message
                    )
                }

                // A successful response counts only if it parses to an AuthToken that carries
                // temporaryWithdrawalInfo; a token without it is treated like a parse failure.
                if (authToken != null && authToken.temporaryWithdrawalInfo != null) {
                    Logger.d(
                        TAG,
                        "Request temporary withdrawal successful"
                    )
                    continuation.resume(
                        Result2.success(
                            authToken.temporaryWithdrawalInfo!!
                        )
                    )
                    return
                }

                // This is reached when the server reported success but no TemporaryWithdrawalInfo
                // could be read, and the whole response is appended to the message.
                continuation.resume(
                    Result2.failure(
                        GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.AUTH_UNKNOWN_ERROR,
                            "Failed to get TemporaryWithdrawalInfo from response : $response"
                        )
                    )
                )
                return
            }

            Logger.w(
                TAG,
                "Request temporary withdrawal failed (" + response.rawResponse + ")"
            )
            // The failure is labelled with the API name "withdraw", the same name used by the
            // permanent-withdrawal and cancel paths.
            continuation.resume(
                Result2.failure(
                    AuthErrorFactory.fromResponse(
                        DOMAIN,
                        "withdraw",
                        response
                    )
                )
            )
        }
    }

    /**
     * Resumes with null on success; a transport error, a missing response or an unsuccessful
     * response each resume with an exception instead.
     */
    private class CancelCallback(private val continuation: Continuation<GamebaseException?>) : ResponseCallback {
        override fun onResponse(webSocket: WebSocket, response: WebSocketResponse?, exception: GamebaseException?) {
            if (!Gamebase.isSuccess(exception)) {
                continuation.resume(exception)
                return
            }

            // This branch is reached only when the transport reported success but delivered no
            // response.
            if (response == null) {
                continuation.resume(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        GamebaseError.AUTH_UNKNOWN_ERROR,
                        "'response' is null!"
                    )
                )
                return
            }

            if (response.isSuccessful) {
                Logger.d(
                    TAG,
                    "Cancel temporary withdrawal successful"
                )
                continuation.resume(null)
                return
            }

            Logger.w(
                TAG,
                "Cancel temporary withdrawal failed (" + response.rawResponse + ")"
            )
            // A server-side failure is also labelled "withdraw", so the API name in the error
            // alone does not show that a cancel was attempted.
            continuation.resume(
                AuthErrorFactory.fromResponse(
                    DOMAIN,
                    "withdraw",
                    response
                )
            )
        }
    }

    companion object {
        private const val TAG = "AuthWithdraw"
        /**
         * DOMAIN is the domain passed to every GamebaseError and AuthErrorFactory error built in
         * this class, while TAG is used only for log lines.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw"
    }

    /**
     * Because the fields are vals assigned here and nowhere else, the client, version and app id
     * cannot change for the life of the instance.
     */
    init {
        this.client = client
        this.serverApiVersion = serverApiVersion
        this.appId = appId
    }
}
