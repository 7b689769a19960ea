/*
 * Stores a user level and optional channel, character and class ids. mergeWith overlays newer
 * values onto these fields, and toMap exports them, leaving out empty ids.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

class GameUserData(@JvmField var userLevel: Int) : ValueObject() {

    @JvmField
    var channelId: String? = null
    @JvmField
    var characterId: String? = null
    @JvmField
    var classId: String? = null

    /**
     * userLevel is always overwritten, even with 0. An id is replaced only when the incoming one
     * is non-empty. For example, an existing channelId "a" merged with "" stays "a".
     */
    fun mergeWith(userData: GameUserData) {
        userLevel = userData.userLevel

        if (!userData.channelId.isNullOrEmpty()) {
            channelId = userData.channelId
        }

        if (!userData.characterId.isNullOrEmpty()) {
            characterId = userData.characterId
        }

        if (!userData.classId.isNullOrEmpty()) {
            classId = userData.classId
        }
    }

    /**
     * userLevel is always included. Each id is added only when it is non-null and non-empty. For
     * example, level 5 with characterId "c1" and the other ids null gives {userLevel=5,
     * characterId=c1}.
     */
    fun toMap(): Map<String, Any> {
        val userDataMap = mutableMapOf<String, Any>(
            "userLevel" to userLevel
        )
        channelId?.let {
            if (it.isNotEmpty()) {
                userDataMap["channelId"] = it
            }
        }

        characterId?.let {
            if (it.isNotEmpty()) {
                userDataMap["characterId"] = it
            }
        }

        classId?.let {
            if (it.isNotEmpty()) {
                userDataMap["classId"] = it
            }
        }

        return userDataMap
    }
}
