/*
 * Shows a sign-up form whose username field is filled from NorriZoApp.app.userForActions.email and
 * locked against typing, checks the entered password, and passes username and password to the
 * OnLogin listener. onCreateView inflates the layout, then updateView fills the username and
 * setupInteractiveEvents wires the button, so both run only after rootView exists. setListener has
 * to be called before the button is pressed, because the click handler calls onLogin directly.
 * showProgress and hideProgress manage one CustomProgressDialog on the UI thread.
 */
package com.norrizo.client.users;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.widgets.CustomProgressDialog;

public class UserSignUpFragment extends Fragment {
    private static final String TAG = "UserSignInFragment";
    private OnLogin onLogin;
    private View rootView;
    private CustomProgressDialog _progress = null;

    public void setListener(OnLogin listener) {
        onLogin = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sb_user_sign_up, container, false);
        updateView();
        setupInteractiveEvents();
        return rootView;
    }

    void updateView() {
        EditText usernameField = rootView.findViewById(R.id.usernameTextField);
        // The field's original key listener is kept in its tag; removing the listener keeps the
        // prefilled text visible but not editable.
        usernameField.setTag(usernameField.getKeyListener());
        usernameField.setKeyListener(null);
        usernameField.setText(NorriZoApp.app.userForActions.email);
    }

    private void setupInteractiveEvents() {
        final Button sighUpButton = rootView.findViewById(R.id.signUpButton);
        final EditText etUsername = rootView.findViewById(R.id.usernameTextField);
        final EditText etPassword = rootView.findViewById(R.id.passwordTextField);
        final EditText etCPassword = rootView.findViewById(R.id.confirmPasswordTextField);
        this.getActivity();
        // The click work is posted through runOnUiThread on the hosting activity, so the fragment
        // must still be attached when the button is pressed.
        sighUpButton.setOnClickListener((View v) -> UserSignUpFragment.this.getActivity().runOnUiThread(() -> {
            Log.d(TAG, "signUpButton: " + etUsername.getText());
            String pwd = etPassword.getText().toString();
            String cPwd = etCPassword.getText().toString();
            // Checks run in order and only the first failure sets an error: "abc" fails on length,
            // "abcdefgh" passes length but fails strength for lacking a digit, and "abcd1234" with
            // confirmation "abcd1235" fails on the match.
            if (!this.checkShortPassword(pwd)) {
                etPassword.setError(getResources().getString(R.string.password_min_length));
            } else if (!this.checkPasswordStrength(pwd)) {
                etPassword.setError(getResources().getString(R.string.password_alphanumeric_char));
            } else if (!pwd.equals(cPwd)) {
                etCPassword.setError(getResources().getString(R.string.passwords_not_matched));
            } else {
                // The listener receives the current text of both fields, read again at this point
                // rather than the pwd variable.
                onLogin.callback(etUsername.getText().toString(), etPassword.getText().toString());
            }
        }));
    }


    public void showProgress() {
        this.getActivity().runOnUiThread(() -> {
            // runOnUiThread runs the call at once when already on the UI thread, so any earlier
            // dialog is dismissed and _progress is null before the check below.
            hideProgress();

            if (_progress == null) {
                _progress = new CustomProgressDialog(getActivity(),
                        Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                _progress.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            _progress.show();
            _progress.animateStart(Gravity.CENTER_HORIZONTAL   | Gravity.CENTER_VERTICAL);
        });

    }

    public void hideProgress() {
        // Exceptions from the call, such as when getActivity() returns null after detaching, are
        // printed instead of thrown.
        try {
            this.getActivity().runOnUiThread(() -> {
                // The frame animation is stopped before the dialog is hidden and dismissed;
                // clearing the field makes the next showProgress build a new dialog.
                if (_progress != null) {
                    _progress.animateStop();
                    _progress.hide();
                    _progress.dismiss();
                    _progress = null;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null fails, and so does anything under eight characters: "1234567" gives false, "12345678"
     * gives true.
     */
    boolean checkShortPassword(String password) {
        return (password != null && password.length() >= 8);
    }

    /**
     * String.matches tests the whole string, so all three must hold: only letters and digits, at
     * least one letter, at least one digit; "abc12345" passes, "abc-1234" fails on the hyphen,
     * "12345678" fails for having no letter.
     */
    boolean checkPasswordStrength(String password) {
        return (password.matches("^[a-zA-Z0-9]+$") && password.matches("^.*[a-zA-Z]+.*$") && password.matches("^.*[0-9]+.*$"));
    }
}
