package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Bring-up scaffold (see README): the login token as the gateway's login answer carries it
 * ({"member":{"userId"},"token":{"accessToken"}}), with only the members the files in the build
 * read. Deleted when the real AuthToken is in the build.
 */
public class AuthToken extends ValueObject {
    private static final class Member {
        String userId;
    }

    private static final class Token {
        String accessToken;
    }

    Member member = new Member();
    Token token = new Token();

    public String getAccessToken() {
        return token.accessToken;
    }

    public String getUserId() {
        return member.userId;
    }
}
