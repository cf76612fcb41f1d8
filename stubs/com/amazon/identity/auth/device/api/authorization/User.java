/*
 * Stand-in for Login with Amazon's User profile (a sign-in service, not to be had here).
 * A plain stand-in with the members the app calls.
 */
package com.amazon.identity.auth.device.api.authorization;

public class User {

    private final String userId;
    private final String userEmail;
    private final String userName;

    public User(String userId, String userEmail, String userName) {
        this.userId = userId;
        this.userEmail = userEmail;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }
}
