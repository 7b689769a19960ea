package com.pridalio.android.gamebase.toastlogger.data

import com.cynovio.android.logger.LogEntry2
import com.pridalio.android.gamebase.base.ValueObject

/**
 * NHN Cloud 로그를 Gamebase 로 전달하는 객체. toString 은 JSON 입니다.
 */
class LogEntry(logEntry: LogEntry2) : ValueObject() {
    val logType: String? = logEntry.logType
    /**
     * Only logLevel is non-null: it takes the level's enum name, and the other fields may be null.
     */
    val logLevel: String = logEntry.logLevel.name
    val message: String? = logEntry.body
    val transactionId: String? = logEntry.transactionId
    val userFields: Map<String, Any>? = logEntry.userFields
}
