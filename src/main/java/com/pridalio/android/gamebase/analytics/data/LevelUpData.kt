/*
 * Pairs a user level with a level-up time and exports both as a map.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger

class LevelUpData(var userLevel: Int, var levelUpTime: Long): ValueObject() {

    init {
        // A negative time only triggers a warning. The object is still built with that value.
        if (levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.")
        }
    }

    /**
     * The time is exported under the key "levelUp", not "levelUpTime".
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "userLevel" to userLevel,
            "levelUp" to levelUpTime
        )
    }

    companion object {
        private const val TAG = "LevelUpData"
    }
}
