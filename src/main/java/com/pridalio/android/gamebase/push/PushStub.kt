/*
 * Declares PushStub, an empty class with no members.
 */
package com.pridalio.android.gamebase.push

class PushStub
