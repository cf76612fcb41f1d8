/*
 * Login screen that shows either a sign-up fragment or a sign-in fragment in one container, chosen
 * by isSignUp and flipped by a text link. The activity gives the fragments their callbacks. Each
 * callback posts the form data to a remote user endpoint and shows a progress dialog until the
 * response arrives. On sign-up or sign-in success, it builds an OAuth2 account from the response,
 * adds it to the app's shared userForActions, sets RESULT_OK, and finishes once the user confirms
 * an alert. Forgot-password posts only the email and changes no account state.
 */
package com.norrizo.client.users;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.utils.HttpUtils;
import com.norrizo.client.widgets.CustomProgressDialog;
import com.norrizo.data.users.OAuth2Account;
import com.norrizo.data.users.NorriZoUser;

import java.util.HashMap;

public class UserLoginActivity extends NorriZoBaseActivity {
    private static final String TAG = "SignInNorriZoUser";
    /**
     * Null whenever no progress dialog is showing; showProgress and hideProgress keep this true.
     */
    private CustomProgressDialog _progress = null;
    /**
     * The screen starts in sign-up mode.
     */
    private boolean isSignUp = true;

    /**
     * Both fragments are created once and reused on every toggle, so the listeners set in onCreate
     * stay attached.
     */
    private UserSignUpFragment signUpFragment = new UserSignUpFragment();
    private UserSignInFragment signInFragment = new UserSignInFragment();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sb_user_login_activity);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        final UserLoginActivity context = this;

        signUpFragment.setListener((username, password) -> {
            Log.d(TAG, "signUpButton: " + username);

            HashMap<String, String> params = new HashMap();
            params.put("username", username);
            params.put("password", password);

            // Shown before the request; each response callback hides it first, on both success and
            // error.
            showProgress();

            HttpUtils.post("https://remote.homehub.example/api/user/signUp", params, (error, response) -> {
                hideProgress();

                if (error == null) {
                    NorriZoUser updatedUser = NorriZoApp.app.userForActions;
                    // userForActions must be non-null here; its email and name are passed along
                    // with the server response.
                    OAuth2Account account = OAuth2Account.createNorriZoAccount(response, updatedUser.email, updatedUser.name);
                    NorriZoApp.app.userForActions.addAccount(account);

                    // The result is set before the alert, but the activity finishes only when the
                    // user presses the alert's positive button.
                    context.setResult(RESULT_OK, null);

                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.action_required))
                            .setMessage(context.getResources().getString(R.string.confimration_mail_p1) + " " + updatedUser.email + ".\n" +
                                    context.getResources().getString(R.string.confimration_mail_p2))
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                context.finish();
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                } else if (error.getErrorCode() == 444) {
                    // The error code 444 is reported as an existing user; any other error gets the
                    // generic sign-up failure message.
                    Toast.makeText(context, context.getResources().getString(R.string.user_already_exists), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.sign_up_failed), Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, "setupInteractiveEvents");
            });
        });

        signInFragment.setForgotPasswordListener(email -> {
            HashMap<String, String> params = new HashMap();
            params.put("email", email);

            showProgress();

            HttpUtils.post("https://remote.homehub.example/api/user/resetPassword", params, (error, response) -> {

                hideProgress();

                // On success no account is added and no result is set; the alert only tells the
                // user where the reset link was sent.
                if (error == null) {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.forgot_password_title))
                            .setMessage(context.getResources().getString(R.string.email_link_change_password) + " " + email + ".")
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                context.finish();
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.operation_failed2)+".", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "forgot password operation failed: ", error);

                }
            });
        });

        signInFragment.setListener((username, password) -> {
            HashMap<String, String> params = new HashMap();
            params.put("username", username);
            params.put("password", password);

            showProgress();

            HttpUtils.post("https://remote.homehub.example/api/user/signIn", params, (error, response) -> {
                hideProgress();

                // Same account handling as sign-up, but with an alert saying external services are
                // now enabled.
                if (error == null) {
                    NorriZoUser updatedUser = NorriZoApp.app.userForActions;
                    OAuth2Account account = OAuth2Account.createNorriZoAccount(response, updatedUser.email, updatedUser.name);
                    NorriZoApp.app.userForActions.addAccount(account);

                    context.setResult(RESULT_OK, null);

                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.external_services_enabled))
                            .setMessage(context.getResources().getString(R.string.external_services_now_enabled))
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                context.finish();
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, "setupInteractiveEvents");
            });
        });

        // The fragment must be in place before setupInteractiveEvents wires the toggle link.
        updateView();

        setupInteractiveEvents();
    }

    void updateView() {
        // isSignUp chooses the fragment, and the replace below swaps out whichever one is showing.
        Fragment fragment = isSignUp ? signUpFragment : signInFragment;

        TextView tv = (TextView) findViewById(R.id.titleTextView);

        boolean isVertical = isSignUp;
        tv.setText(getResources().getString(R.string.sign_in));

        /* Begin the transaction */
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        /* Replace the contents of the container with the new fragment */
        ft.replace(R.id.loginContainer, fragment);
        /* Apply changes */
        ft.commit();

        TextView moveToOtherFragment = (TextView) findViewById(R.id.moveToOtherFragment);
        // The link names the other mode, the one a click on it switches to.
        if (isSignUp) {
            moveToOtherFragment.setText(getResources().getString(R.string.already_have_account));
        } else {
            moveToOtherFragment.setText(getResources().getString(R.string.dont_have_account));
        }
    }

    private void setupInteractiveEvents() {
        final UserLoginActivity context = this;

        TextView moveToOtherFragment = (TextView) findViewById(R.id.moveToOtherFragment);
        moveToOtherFragment.setOnClickListener(view -> {
            // Flips the mode and runs updateView again, which replaces the fragment and updates
            // the link text.
            isSignUp = !isSignUp;
            updateView();
        });

        findViewById(R.id.closeButton).setOnClickListener(view -> {
            // Close and back both finish without setting a result, unless a success callback
            // already set RESULT_OK.
            context.finish();
        });

        findViewById(R.id.backButton).setOnClickListener(view -> {
            context.finish();
        });
    }

    public void showProgress() {
        final UserLoginActivity context = this;

        // Runs on the UI thread so network callbacks can call it. The nested hideProgress runs at
        // once, because this code is already on the UI thread, dismissing any earlier dialog
        // before the check below.
        runOnUiThread(() -> {
            hideProgress();

            if (context._progress == null) {
                context._progress = new CustomProgressDialog(context, Gravity.CENTER);
            } else {
                context._progress.getWindow().setGravity(Gravity.CENTER);
            }

            context._progress.show();
            context._progress.animateStart(Gravity.CENTER);
        });
    }

    public void hideProgress() {
        final UserLoginActivity context = this;
        try {
            runOnUiThread(() -> {
                // Once _progress is cleared, further calls do nothing.
                if (context._progress != null) {
                    context._progress.animateStop();
                    context._progress.hide();
                    context._progress.dismiss();
                    // Cleared so that the next showProgress builds a new dialog.
                    context._progress = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {

    }
}
