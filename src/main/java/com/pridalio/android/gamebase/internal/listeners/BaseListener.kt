/*
 * Empty marker interface with no methods, which ObserverListener extends.
 */
package com.pridalio.android.gamebase.internal.listeners

interface BaseListener{}
