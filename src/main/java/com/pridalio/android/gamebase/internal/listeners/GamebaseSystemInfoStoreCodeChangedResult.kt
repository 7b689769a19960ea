/*
 * Pairs the current store code, which may be null, with the new non-null one.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseSystemInfoStoreCodeChangedResult(val currStoreCode: String?,
                                                    val newStoreCode: String) : ValueObject()
