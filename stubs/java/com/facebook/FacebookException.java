// Stand-in for the Facebook SDK's com.facebook.FacebookException (unchecked). Never thrown by the stand-ins.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
