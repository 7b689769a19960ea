/*
 * Defines the Apple ID auth provider on the shared member web-view login base. It supplies the
 * login activity class and adapter version, and its initialize adds a check that the configuration
 * has a non-empty service id.
 */
package com.pridalio.android.gamebase.auth.appleid

import android.content.Context
import com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.ParameterVerifier
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.log.Logger

class AppleIdAuthProvider: AuthMemberWebViewLoginBase() {

    /**
     * Supplies AppleIdWebLoginActivity as the login activity class for this provider.
     */
    override val activityClass: Class<*>
        get() = AppleIdWebLoginActivity::class.java

    override val adapterVersion: String
        get() = AppleIdVersion.VERSION

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        // Must run first, because the error check below reads the state that the base initialize
        // leaves behind.
        super.initialize(applicationContext, authProviderConfiguration)

        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: $adapterVersion")

        // Validation runs only when the base recorded no error, so an earlier error is never
        // overwritten.
        if (getError() == null) {
            // The key includes the service code, so configuration must be keyed per provider
            // code. A null result leaves error null.
            ParameterVerifier.validateNotEmpty(
                authProviderConfiguration.getServiceId(), "launching.app.idP.${getServiceCode()}.serviceId"
            ).also {
                setError(it)
            }
        }
    }
}
