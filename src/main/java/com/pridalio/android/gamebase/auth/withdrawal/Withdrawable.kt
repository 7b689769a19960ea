package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.util.AppScope
import kotlinx.coroutines.Dispatchers

/**
 * 회원 탈퇴 기능을 수행합니다.
 */
interface Withdrawable {

    /**
     * 회원을 탈퇴합니다.
     *
     * @param userId 사용자의 계정 ID입니다.
     * @param accessToken 사용자의 Access Token입니다.
     * @param callback 콜백 함수입니다.
     */
    fun withdraw(
            userId: String,
            accessToken: String,
            callback: GamebaseCallback?
    ) {
        // Withdrawal runs on the IO dispatcher; the callback fires from that coroutine, and
        // nothing is reported when the callback is null.
        AppScope.launch(
                "Withdrawable.withdraw", Dispatchers.IO
        ) {
            // A null exception means the withdrawal succeeded; it is passed straight to the
            // callback.
            val exception = withdrawSuspend(userId, accessToken)
            callback?.onCallback(exception)
        }
    }

    /**
     * 회원을 탈퇴합니다.
     *
     * @param userId 사용자의 계정 ID입니다.
     * @param accessToken 사용자의 Access Token입니다.
     */
    suspend fun withdrawSuspend(userId: String?, accessToken: String?): GamebaseException?

}
