// Stand-in for the Facebook SDK's FacebookException (facebook-core 16).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
