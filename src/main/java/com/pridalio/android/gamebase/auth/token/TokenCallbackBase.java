/*
 * Empty marker interface that token callback types such as TokenCallback extend.
 */
package com.pridalio.android.gamebase.auth.token;

public interface TokenCallbackBase {
}
