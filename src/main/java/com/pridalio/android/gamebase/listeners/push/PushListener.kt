package com.pridalio.android.gamebase.listeners.push

/**
 * Marker type of the listeners that GamebaseToastPush tells about push results, with no members.
 */
interface PushListener
