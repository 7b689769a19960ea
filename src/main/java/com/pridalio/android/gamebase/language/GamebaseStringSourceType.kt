package com.pridalio.android.gamebase.language

/**
 * Each value selects one loader in StringLoaderFactory; RAW maps to a shared singleton.
 */
enum class GamebaseStringSourceType {
    /* Load translation asset via local file */
    FILE,
    /* Load translation asset via assets */
    ASSET,
    /* Load translation asset via raw string */
    RAW,
    /* Load translation asset via network */
    NETWORK
}
