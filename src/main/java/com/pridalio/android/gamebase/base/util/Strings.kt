/*
 * Provides string helpers that Java can call as static methods: null-safe emptiness checks,
 * first-letter capitalizing, and turning a Throwable into its printed stack trace.
 */
package com.pridalio.android.gamebase.base.util

import androidx.annotation.NonNull
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.Locale

internal class Strings {
    companion object StringsHelper {
        @NonNull
        @JvmStatic
        fun capitalize(s: String?): String {
            if (s == null) return ""
            // Only a lowercase first character changes, using the root locale. "abc" gives "Abc",
            // while "Abc" or "1abc" come back unchanged.
            return if (s.isNotEmpty() && s[0].isLowerCase()) {
                s.substring(0, 1).uppercase(Locale.ROOT) + s.substring(1)
            } else {
                s
            }
        }

        @JvmStatic
        fun isBlankOrNull(s: String?): Boolean = s.isNullOrBlank()

        @JvmStatic
        fun isEmptyOrNull(s: String?): Boolean = s.isNullOrEmpty()

        /**
         * isEmpty also returns true for null, the same as isEmptyOrNull and isNullOrEmpty.
         */
        @JvmStatic
        fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()

        @JvmStatic
        fun isNullOrEmpty(s: String?): Boolean = s.isNullOrEmpty()

        @NonNull
        @JvmStatic
        fun stackTraceString(e: Throwable?): String {
            if (e == null) {
                return ""
            }
            // no stack trace when any cause is an UnknownHostException
            var throwable: Throwable? = e
            while (throwable != null) {
                if (throwable is UnknownHostException) {
                    return ""
                }
                throwable = throwable.cause
            }
            // The whole trace, causes included, is printed through a PrintWriter into a
            // StringWriter and flushed before the text is read back.
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            return sw.toString()
        }
    }
}
