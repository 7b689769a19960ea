// Stand-in for the Facebook SDK's FacebookRequestError (facebook-core 16): a Graph API error.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public FacebookException getException() {
        // The HTTP status is always 400 here.
        return new FacebookException("{HttpStatus: 400, errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}");
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
