/*
 * Carries the outcome of core data initialization: the configuration that was used, plus launching
 * info and an exception, either of which may be null.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

data class GamebaseCoreDataInitializeResult(val configuration: GamebaseConfiguration,
                                            val launchingInfo: LaunchingInfo?,
                                            val gbException: GamebaseException?): ValueObject()
