package com.pridalio.android.gamebase.toastlogger

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Logger 초기화를 위한 설정 정보 객체.
 *
 * @property appKey App key
 * @property enableCrashReporter Crash reporter enable flag
 * @property zoneType Service zone
 */
class LoggerConfiguration private constructor(
    val appKey: String,
    val enableCrashReporter: Boolean,
    val zoneType: String
) : ValueObject() {

    /**
     * Builder Class.
     *
     * @property appKey App key
     * @property enableCrashReporter Crash reporter enable flag
     * @property zoneType Service zone (Default value is "real")
     */
    @Keep
    data class Builder(
        private val appKey: String,
        private val enableCrashReporter: Boolean
    ) {

        /**
         * Used when neither the three-argument constructor nor setZoneType supplies a zone.
         */
        private var zoneType = "real"

        /**
         * Secondary constructor so a zone can be given without calling setZoneType.
         */
        constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String) : this(appKey, enableCrashReporter) {
            this.zoneType = zoneType
        }

        /**
         * Returns the same builder so calls can be chained before build.
         */
        fun setZoneType(zoneType: String): Builder {
            this.zoneType = zoneType
            return this
        }

        /**
         * LoggerConfiguration 객체를 생성하여 반환합니다.
         *
         * @return LoggerConfiguration 객체
         */
        fun build(): LoggerConfiguration {
            return LoggerConfiguration(appKey, enableCrashReporter, zoneType)
        }
    }

    companion object {
        /**
         * LoggerConfiguration.Builder 객체 생성 시 사용한다.
         */
        @Keep
        @JvmStatic
        @JvmOverloads
        fun newBuilder(appKey: String, enableCrashReporter: Boolean = true) = Builder(appKey, enableCrashReporter)
    }
}
