package com.pridalio.android.gamebase.base.push

import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException

@Keep
interface Pushable {

    /**
     * [validate] validates the environment.
     *
     * @param context
     * @return GamebaseException
     */
    fun validate(context: Context): GamebaseException?

    /**
     * Get Push Adapter version name
     */
    fun getAdapterVersion(): String
}
