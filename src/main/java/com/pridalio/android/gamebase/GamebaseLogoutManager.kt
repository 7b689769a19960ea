/*
 * Turns a code-3011 failure, reported either as an exception or as a failed heartbeat, into a
 * local logout, a "loggedOut" event sent to every registered handler, and a report to the internal
 * report module when one exists. Both public entry points lead into dispatchLoggedOutEvent. That
 * method ignores every other code and runs its steps in a fixed order: logout first, then it
 * builds the JSON payload, notifies the handlers, writes a log line and sends the report.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.AuthErrorFactory
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

internal object GamebaseLogoutManager {
    /**
     * Send logged out event to game client.
     */
    @JvmStatic
    fun onLogoutError(error: GamebaseException?) {
        // A null error ends the call here. A non-null error whose code is not 3011 passes this
        // check but is still dropped by the code check in dispatchLoggedOutEvent.
        if (error == null) {
            return
        }
        dispatchLoggedOutEvent(
            error.code,
            error.message,
            error
        )
    }

    @JvmStatic
    fun onHeartbeatFailure(response: WebSocketResponse?) {
        // The code is always 3011, so a heartbeat failure always leads to a logout. The error
        // object is built only when a response exists, so a null response dispatches the event
        // without an "error" extra.
        dispatchLoggedOutEvent(
            3011,
            null,
            if (null == response) null else AuthErrorFactory.fromResponse(
                "com.pridalio.android.gamebase.GamebaseLogoutManager",
                "heartbeat",
                response
            )
        )
    }

    private fun dispatchLoggedOutEvent(code: Int, message: String?, error: GamebaseException?) {
        // This is the single gate for both entry points. Only code 3011 continues.
        if (3011 != code) {
            return
        }
        // Logout
        val extraMap = HashMap<String, Any>()
        extraMap["skip_expire_gamebase_token"] = true
        extraMap["skip_idp_logout"] = true
        extraMap["is_internal_call"] = true
        // Logout is called before the event is sent, so the logout has already been started when
        // handlers receive "loggedOut".
        GamebaseCore.AuthApi.logout(
            null,
            extraMap,
            GamebaseCore.getInstance().internalReport,
            null
        )

        // Dispatch event
        var eventMessage = message
        // A null or empty message falls back to the standard text for 3011. The heartbeat path
        // always passes null, so it always gets this text.
        if (eventMessage.isNullOrEmpty()) {
            eventMessage = GamebaseError.newErrorMessage(3011)
        }

        val data = JSONObject()
        val extras: MutableMap<String, String?> = LinkedHashMap()
        // If any put fails, the exception is swallowed and the event is still sent with whatever
        // fields were set. An example payload is {"message":"…","extras":"{\"error\":…}"}, where
        // extras is a JSON string rather than a nested object.
        try {
            data.put("message", eventMessage)
            if (error != null) {
                extras["error"] = error.toJsonString()
            }
            if (extras.isNotEmpty()) {
                data.put("extras", JsonUtil.toJSONString(extras))
            }
        } catch (ignored: java.lang.Exception) {
        }
        val message = GamebaseEventMessage("loggedOut", data.toString())
        GamebaseEventHandlerManager.notifyAllHandlers(message)
        Logger.w(TAG, "Gamebase Event Handler(Logged Out) : $error")

        // Report logged out
        val dataModule = GamebaseCore.getInstance().internalReport
        // The report uses the same JSON string the handlers received. It is skipped when no
        // internal report module exists.
        if (null != dataModule) {
            dataModule.reportLoggedOut(
                GamebaseEventLoggedOutData.from(
                    message.data
                )
            )
        }
    }

    private const val TAG = "GamebaseLogoutManager"
}
