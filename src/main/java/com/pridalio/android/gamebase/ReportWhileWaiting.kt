package com.pridalio.android.gamebase

import kotlinx.coroutines.delay

// interval 마다 초기화 대기 시간을 누적하고, 더 이상 대기 상태가 아니면 runnable 을 실행한다.
suspend fun reportWhileWaiting(
    interval: Long,
    internalReport: GamebaseInternalReport,
    max: Long,
    runnable: Runnable
) {
    // The first check happens only after one interval has passed.
    delay(interval)

    while (true) {
        // Wait time is counted in interval steps, not measured, e.g. 100, 200, 300 for an interval
        // of 100.
        internalReport.initWaitTime += interval
        val initStatus = internalReport.initStatus.get()
        if (!isWaitingBeforeTimeout(initStatus, internalReport.initWaitTime, max)) {
            runnable.run()
            return
        }

        delay(interval)
    }
}
