package com.pridalio.android.gamebase.protocol

/**
 * Empty placeholder class.
 */
internal class ProtocolMarker() {}
