/*
 * Stand-in for Login with Amazon's AuthorizeResult (a sign-in service, not to be had here).
 * A plain stand-in with the member the app calls; only the sign-in service hands these out.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {

    private final User user;

    public AuthorizeResult(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
