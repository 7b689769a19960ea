/*
 * Holds the adapter version string that the provider logs on initialize.
 */
package com.pridalio.android.gamebase.auth.appleid

object AppleIdVersion {

    const val VERSION: String = "2.43.0"
}
