package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 로그를 걸러낸 필터. toString 은 JSON 입니다.
 */
class LogFilter(val name: String) : ValueObject()
