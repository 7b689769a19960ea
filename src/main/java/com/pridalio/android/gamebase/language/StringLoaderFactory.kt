/*
 * Maps a GamebaseStringSourceType to a loader. FILE, ASSET and NETWORK give a new instance on each
 * call, while RAW gives the single RawStringLoader object.
 */
package com.pridalio.android.gamebase.language

class StringLoaderFactory {
    companion object {
        fun create(gamebaseStringSourceType: GamebaseStringSourceType): AbstractStringLoader {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> {
                    FileStringLoader()
                }
                GamebaseStringSourceType.ASSET -> {
                    AssetStringLoader()
                }
                GamebaseStringSourceType.NETWORK -> {
                    NetworkStringLoader()
                }
                GamebaseStringSourceType.RAW -> {
                    RawStringLoader
                }
            }
        }

        /**
         * Chooses by the pair's first value only. The second string is not used here, so callers
         * pass it to load themselves. The when covers every enum value, so adding a new source
         * type will not compile until a branch is added.
         */
        fun createFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): AbstractStringLoader {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> {
                    FileStringLoader()
                }
                GamebaseStringSourceType.ASSET -> {
                    AssetStringLoader()
                }
                GamebaseStringSourceType.NETWORK -> {
                    NetworkStringLoader()
                }
                GamebaseStringSourceType.RAW -> {
                    RawStringLoader
                }
            }
        }
    }
}
