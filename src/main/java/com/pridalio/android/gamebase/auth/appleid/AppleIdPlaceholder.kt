/*
 * Declares an empty class with no members or behavior.
 */
package com.pridalio.android.gamebase.auth.appleid

class AppleIdPlaceholder
