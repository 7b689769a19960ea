/*
 * Empty marker interface that terms callbacks such as TermsCallback extend.
 */
package com.pridalio.android.gamebase.terms.callback

interface BaseTermsCallback
