/*
 * Declares the account mapping calls: linking another identity provider to a user, forcing such a
 * link with a ticket or with a key plus credential, and unlinking a provider. All four calls
 * report through callbacks whose success and failure both carry an AuthToken. Adding and removing
 * use separate callback types of the same shape.
 */
package com.pridalio.android.gamebase.auth.mapping;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public interface MappingApi {

    interface AddMappingCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException e);
    }

    interface RemoveMappingCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException e);
    }

    /**
     * The ticket supplies the forcing data, so no provider configuration or credential is passed.
     */
    void addMappingForcibly(@NonNull final String userId,
                            @NonNull final String currentUserAccessToken,
                            @NonNull final ForcingMappingTicket forcingMappingTicket,
                            @NonNull final AddMappingCallback callback);

    /**
     * Works like addMapping but also takes a forcingMappingKey.
     */
    void addMappingForciblyWithCredential(@NonNull final String userId,
                            @NonNull final String accessToken,
                            @NonNull final String forcingMappingKey,
                            @NonNull final AuthProviderConfiguration authProviderConfiguration,
                            @NonNull final AuthProviderCredential authProviderCredential,
                            @NonNull final AddMappingCallback callback);

    void addMapping(@NonNull final String userId,
                    @NonNull final String accessToken,
                    @NonNull final AuthProviderConfiguration authProviderConfiguration,
                    @NonNull final AuthProviderCredential authProviderCredential,
                    @NonNull final AddMappingCallback callback);

    /**
     * Identifies the link by provider name alone; no credential is passed.
     */
    void removeMapping(@NonNull final String providerName,
                       @NonNull final String userId,
                       @NonNull final String accessToken,
                       @NonNull final RemoveMappingCallback callback);
}
