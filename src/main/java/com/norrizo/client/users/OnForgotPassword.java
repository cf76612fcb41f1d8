/*
 * Callback that receives the email address entered for a password reset.
 */
package com.norrizo.client.users;

public interface OnForgotPassword {
    void callback(String email);
}
