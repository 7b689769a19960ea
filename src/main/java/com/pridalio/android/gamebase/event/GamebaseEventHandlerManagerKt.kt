@file:JvmName("GamebaseEventHandlerManagerKt")

package com.pridalio.android.gamebase.event

import androidx.annotation.Keep

/**
 * Event 응답의 key 상수
 */
/**
 * Key for Observer of Gamebase
 */
@Keep
const val PREFIX_OBSERVER = "observer"

/**
 * Key for ServerPush of Gamebase
 */
@Keep
const val PREFIX_SERVER_PUSH = "serverPush"

/**
 * Key for the extras part of an event response.
 */
@Keep
const val KEY_EXTRAS = "extras"

/**
 * Key for the error part of an event response.
 */
@Keep
const val KEY_ERROR = "error"
