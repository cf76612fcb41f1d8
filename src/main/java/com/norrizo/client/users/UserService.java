/*
 * Lazily created singleton that copies a user's accounts, email, name and role into update
 * parameters and sends them through CuInterface.updateUser.
 */
package com.norrizo.client.users;

import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.users.UpdateUserParams;
import com.norrizo.data.users.NorriZoUser;

public class UserService {
    private static UserService instance = null;

    private UserService() {
    }

    public static UserService instance() {
        if (instance == null) {
            // Created on the first call; later calls return the same instance.
            instance = new UserService();
        }
        return instance;
    }

    public void updateUser(NorriZoUser updatedUser, CuResponseHandler handler) {
        UpdateUserParams params = new UpdateUserParams();
        params.accounts = updatedUser.accounts;
        params.email = updatedUser.email;
        params.name = updatedUser.name;
        params.role = updatedUser.role;

        // A null handler is replaced with a no-op, so CuInterface always receives a callback and
        // callers may pass null when they do not need the result.
        if (handler == null) {
            handler = (response, success) -> {
            };
        }

        CuInterface.updateUser(params, handler);
    }
}
