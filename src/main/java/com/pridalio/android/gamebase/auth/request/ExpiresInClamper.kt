package com.pridalio.android.gamebase.auth.request

// 유효 시간이 1초 ~ 300초 사이가 되도록 강제합니다.
internal val Int.clampExpiresIn: Int
    get() {
        // Bounds are inclusive: 1 and 300 pass unchanged, negatives become 1.
        return when {
            this < 1 -> 1
            this > 300 -> 300
            else -> this
        }
    }
