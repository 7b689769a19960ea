/*
 * Pairs a LocalizedStringContainer with SUCCESS or FAIL and an optional exception, and is built
 * only through the companion factories. The raw-text factories parse JSON into a new container. A
 * null container or null text yields an empty container, so container is never null.
 */
package com.pridalio.android.gamebase.language

class LocalizedStringsResult private constructor(localizedStringContainer: LocalizedStringContainer?, val status: Status, val exception: Exception? = null) {
    /**
     * Parses non-null text with loadRawStrings. Null text leaves the new container empty.
     */
    private constructor(localizedStringsRaw: String?, status: Status, exception: Exception? = null) : this(LocalizedStringContainer().apply { localizedStringsRaw?.let { loadRawStrings(it) } }, status, exception)

    val isSuccess: Boolean
        get() { return status == Status.SUCCESS }

    enum class Status {
        SUCCESS, FAIL
    }

    companion object {
        fun success(gamebaseLocalizedStringContainer: LocalizedStringContainer): LocalizedStringsResult {
            return LocalizedStringsResult(gamebaseLocalizedStringContainer, Status.SUCCESS)
        }

        fun fail(localizedStringContainer: LocalizedStringContainer?, exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringContainer, Status.FAIL, exception)
        }

        fun successFromRaw(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS)
        }

        fun failFromRaw(localizedStringsRaw: String?, exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
        }
    }

    /**
     * Declared after the companion but set from the primary constructor argument; a null argument
     * is replaced by an empty container.
     */
    val container: LocalizedStringContainer = localizedStringContainer ?: LocalizedStringContainer()
}
