/*
 * Declares an empty class that has no members, state or behavior.
 */
package com.pridalio.android.gamebase.base.config

class ConfigHolder
