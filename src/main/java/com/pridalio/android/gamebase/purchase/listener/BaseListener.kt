/*
 * Empty marker type shared by the purchase result listener interfaces.
 */
package com.pridalio.android.gamebase.purchase.listener

interface BaseListener
