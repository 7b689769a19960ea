package com.pridalio.android.gamebase

// Empty placeholder class.
class ReservedPlaceholderR2
