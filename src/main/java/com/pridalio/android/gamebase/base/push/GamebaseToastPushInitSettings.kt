/*
 * Values needed to initialise the push service: app key, push type and zone type.
 */
package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseToastPushInitSettings(
    val appKey: String,
    val pushType: String,
    val zoneType: String
) : ValueObject()
