/*
 * Callback that receives the username and password submitted by a login form.
 */
package com.norrizo.client.users;

public interface OnLogin {
    void callback(String username, String password);
}
