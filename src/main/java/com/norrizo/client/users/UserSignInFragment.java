/*
 * Sign-in form whose username field is filled with the shared user's email and cannot be typed
 * into. The sign-in button passes the username and password to the OnLogin listener. The
 * forgot-password link passes the username text to the OnForgotPassword listener. Both listeners
 * are called without null checks, so they must be set before the user can click.
 */
package com.norrizo.client.users;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;

public class UserSignInFragment extends Fragment {
    private static final String TAG = "UserSignInFragment";

    private View rootView = null;

    private OnLogin listener = null;
    private OnForgotPassword onForgotPassword = null;

    /**
     * Must be set before the sign-in button is pressed.
     */
    public void setListener(OnLogin l) {
        listener = l;
    }

    /**
     * Must be set before the forgot-password link is clicked.
     */
    public void setForgotPasswordListener(OnForgotPassword l) {
        onForgotPassword = l;
    }

    public UserSignInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sb_user_sign_in, container, false);

        updateView();
        setupInteractiveEvents();

        return rootView;
    }

    void updateView() {
        // The username field is read-only: its key listener is stashed in the tag and removed
        EditText et = (EditText) rootView.findViewById(R.id.usernameTextField);
        et.setTag(et.getKeyListener());
        et.setKeyListener(null);

        // userForActions must be non-null when the view is created.
        et.setText(NorriZoApp.app.userForActions.email);
    }

    private void setupInteractiveEvents() {
        Button signInButton = (Button) rootView.findViewById(R.id.signInButton);
        EditText usernameTextField = (EditText) rootView.findViewById(R.id.usernameTextField);
        EditText passwordTextField = (EditText) rootView.findViewById(R.id.passwordTextField);

        signInButton.setOnClickListener(view -> {
            Log.d(TAG, "signInButton: " + usernameTextField.getText());
            // Both fields are read at click time, so the listener gets the current text.
            listener.callback(usernameTextField.getText().toString(), passwordTextField.getText().toString());
        });

        rootView.findViewById(R.id.forgotPassword).setOnClickListener(view -> {
            // The username field holds the user's email, so that text is used as the reset
            // address.
            onForgotPassword.callback(usernameTextField.getText().toString());
        });
    }
}
