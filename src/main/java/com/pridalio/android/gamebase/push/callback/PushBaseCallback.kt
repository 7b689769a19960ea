package com.pridalio.android.gamebase.push.callback

/**
 * Callback to get result of push
 */
interface PushBaseCallback
