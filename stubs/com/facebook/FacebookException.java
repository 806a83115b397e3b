// Stand-in for the Facebook SDK's FacebookException (the SDK's share dialog needs the Facebook app,
// which no machine here has): the unchecked error of share calls.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
