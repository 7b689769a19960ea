/*
 * Declares no members, so it carries no behavior.
 */
package com.pridalio.android.gamebase.validation

class ValidationHelper {

}
