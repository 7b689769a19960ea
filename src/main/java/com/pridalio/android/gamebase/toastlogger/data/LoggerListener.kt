package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Gamebase.Logger 의 로그 전송 결과를 전달받는 리스너.
 */
interface LoggerListener {
    /**
     * Every callback gets the LogEntry it concerns. onFilter also names the filter involved.
     */
    fun onSuccess(logEntry: LogEntry)

    fun onFilter(logEntry: LogEntry, logFilter: LogFilter)

    fun onSave(logEntry: LogEntry)

    fun onError(logEntry: LogEntry, exception: GamebaseException)
}
