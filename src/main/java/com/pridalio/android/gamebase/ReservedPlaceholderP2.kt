package com.pridalio.android.gamebase

// Empty placeholder class.
class ReservedPlaceholderP2
