/*
 * Delegated property whose value, after each assignment, becomes a string loader stored on the
 * report; the constructor's initial value does not trigger this.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.language.StringLoaderFactory
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PairChangeObserver(val extra: Any?, initialValue: Pair<Any?, GamebaseStringLoader?>?, val report: GamebaseInternalReport) : ObservableProperty<Pair<Any?, GamebaseStringLoader?>?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Pair<Any?, GamebaseStringLoader?>?, newValue: Pair<Any?, GamebaseStringLoader?>?) {
        // A null pair is passed to the factory unchanged.
        report.setGamebaseStringLoader(StringLoaderFactory.createFromPair(newValue))
    }
}
