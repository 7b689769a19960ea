/*
 * Wraps a signed-in account: a nested member record holding IDs, dates, status and provider
 * mappings, plus a Gamebase token, both created empty so neither is ever null. Getters read
 * straight from these two objects, two helpers search the mapping list, and the setters swap in a
 * new list or token.
 */
package com.pridalio.android.gamebase.auth.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class AuthToken extends ValueObject {
    /**
     * Groups the account fields; only authList has a setter here, and the rest are exposed
     * read-only through getters.
     */
    private static final class Member {
        @Nullable
        List<AuthMappingInfo> authList;

        String appId;
        String userId;
        @Nullable
        TemporaryWithdrawalInfo temporaryWithdrawal;
        @Nullable
        GraceBanInfo graceBan;

        long lastLoginDate;
        long regDate;
        String valid;
    }

    @NonNull
    Member member = new Member();

    @NonNull
    AuthGamebaseToken token = new AuthGamebaseToken();

    public String getAccessToken() {
        return token.accessToken;
    }

    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }

    public String getAppId() {
        return member.appId;
    }

    /**
     * Returns null, not an empty list, when there are no mappings; otherwise one IdP code per
     * mapping in list order, with duplicates kept, so two mappings give a two-item list.
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<String> authMappingInfoKeyList = null;
        List<AuthMappingInfo> authList = member.authList;

        if (authList != null && authList.size() != 0) {
            authMappingInfoKeyList = new ArrayList<>();
            for (AuthMappingInfo authMappingInfo : authList) {
                authMappingInfoKeyList.add(authMappingInfo.getIdPCode());
            }
        }

        return authMappingInfoKeyList;
    }

    @Nullable public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }

    public String getAuthMappingUserId(String providerName) {
        String userId = null;
        List<AuthMappingInfo> authList = member.authList;

        if (authList != null && authList.size() != 0) {
            for (AuthMappingInfo authMappingInfo : authList) {
                // The match ignores case and the first one wins, so "FACEBOOK" finds a "facebook"
                // mapping; providerName must be non-null whenever the list has entries, and the
                // result is null when nothing matches.
                if (providerName.equalsIgnoreCase(authMappingInfo.getIdPCode())) {
                    userId = authMappingInfo.getUserId();
                    break;
                }
            }
        }

        return userId;
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    @Nullable public GraceBanInfo getGraceBanInfo() {
        return member.graceBan;
    }

    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    public long getRegDate() {
        return member.regDate;
    }

    @Nullable public TemporaryWithdrawalInfo getTemporaryWithdrawalInfo() {
        return member.temporaryWithdrawal;
    }

    public String getUserId() {
        return member.userId;
    }

    public String getValid() {
        return member.valid;
    }

    /**
     * Keeps the caller's list itself, and passing null or an empty list makes both mapping lookups
     * return null.
     */
    public void setAuthMappingList(final List<AuthMappingInfo> list) {
        member.authList = list;
    }

    public void setGamebaseToken(@NonNull AuthGamebaseToken gamebaseToken) {
        this.token = gamebaseToken;
    }
}
