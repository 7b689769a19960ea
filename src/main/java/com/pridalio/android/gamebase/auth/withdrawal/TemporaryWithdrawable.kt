package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.base.util.Result2
import kotlinx.coroutines.Dispatchers

/**
 * 임시 탈퇴 기능을 수행합니다.
 */
interface TemporaryWithdrawable {

    /**
     * 임시 탈퇴를 요청합니다.
     *
     * @param userId 사용자의 계정 ID입니다.
     * @param accessToken 사용자의 Access Token입니다.
     * @param callback 콜백 함수입니다.
     */
    fun requestTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        // Runs the suspend call on the IO dispatcher and adapts its result to the callback; a null
        // callback just drops the result.
        AppScope.launch(
                "TemporaryWithdrawable.requestTemporaryWithdrawal", Dispatchers.IO
        ) {
            // Exactly one of data or error is non-null in the callback: Success gives the info
            // with a null error, Failure gives null data with the error.
            when (val result = requestTemporaryWithdrawalSuspend(userId, accessToken)) {
                is Result2.Success -> callback?.onCallback(result.value, null)
                is Result2.Fail -> callback?.onCallback(null, result.value)
            }
        }
    }

    /**
     * 임시 탈퇴 상태인 계정일 경우 해제합니다.
     *
     * @param userId 사용자의 계정 ID입니다.
     * @param accessToken 사용자의 Access Token입니다.
     * @param callback 콜백 함수입니다.
     */
    fun cancelTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseCallback?) {
        // The callback gets the exception on failure and null on success, mirroring
        // cancelTemporaryWithdrawalSuspend.
        AppScope.launch(
                "TemporaryWithdrawable.cancelTemporaryWithdrawal", Dispatchers.IO
        ) {
            // userId and accessToken are non-null here, though the suspend form accepts nulls.
            val exception = cancelTemporaryWithdrawalSuspend(userId, accessToken)
            callback?.onCallback(exception)
        }
    }

    /**
     * 임시 탈퇴를 요청합니다.
     *
     * @param userId 사용자의 계정 ID입니다.
     * @param accessToken 사용자의 Access Token입니다.
     * @return 성공 시 TemporaryWithdrawalInfo 를, 실패 시 GamebaseException 을 담은 결과입니다.
     */
    suspend fun requestTemporaryWithdrawalSuspend(userId: String?, accessToken: String?): Result2<GamebaseException, TemporaryWithdrawalInfo>

    /**
     * 임시 탈퇴 상태인 계정일 경우 해제합니다.
     *
     * @param userId 사용자의 계정 ID입니다.
     * @param accessToken 사용자의 Access Token입니다.
     * @return 실패시 Exception 을 반환하고, 성공 시 null 을 반환합니다.
     */
    suspend fun cancelTemporaryWithdrawalSuspend(userId: String?, accessToken: String?): GamebaseException?

}
