package com.pridalio.android.gamebase

// Empty placeholder class.
class ReservedPlaceholderQ2
