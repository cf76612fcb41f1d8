/*
 * First step of the add-user wizard: it collects the new user's name and email and keeps the Next
 * control disabled until both pass validation. Opening the screen replaces
 * NorriZoApp.app.userForActions with a fresh NorriZoUser. Next writes the name, the email and a
 * default User role into that user before moving on to UserRoleSetupFragment, which reads the
 * role. Existing emails are taken from UsersFragment.userListData so that a new user cannot reuse
 * one, and both back and close end the wizard.
 */
package com.norrizo.client.wizards.adduser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.vallerix.logger.OrLogger;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.menu.users.UsersFragment;
import com.norrizo.client.widgets.RobotoEditText;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.StringTools;

import java.util.HashSet;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * A {@link Fragment} subclass.
 */
public class UserNameSetupFragment extends BaseWizardFragment {

    /**
     * Emails of users already listed, filled by setUsersListHashMap before validation starts; the
     * lookup is an exact, case-sensitive string match.
     */
    HashSet<String> mEmailUsersList;
    RelativeLayout nextNewUserNameRelativeLayout;

    public UserNameSetupFragment() {

    }

    RobotoEditText nameEditText;
    RobotoEditText emailEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The draft user is reset every time the view is created, so values entered in an earlier
        // pass through the wizard are discarded.
        NorriZoApp.app.userForActions = new NorriZoUser(); // Prepare for new user
        rootView = inflater.inflate(R.layout.fragment_user_name_setup, container, false);
        super.init(true, false);
        titleTextView.setText(getString(R.string.new_user_setup));
        setUsersListHashMap();

        nextNewUserNameRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.nextNewUserNameRelativeLayout);
        // Next starts disabled because validation emits nothing until both fields have changed.
        enableNext(false);
        nameEditText = (RobotoEditText) rootView.findViewById(R.id.nameEditText);
        emailEditText = (RobotoEditText) rootView.findViewById(R.id.emailEditText);

        validateInputsRegistrations();

        nextNewUserNameRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden before the fragment switch so that it does not stay over
                // the next step.
                inputManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                NorriZoApp.app.userForActions.name = nameEditText.getText().toString();
                NorriZoApp.app.userForActions.email = emailEditText.getText().toString();
                // The role is preset to User; the role step uses it to show User as the initial
                // choice and to load this user's zone permissions.
                NorriZoApp.app.userForActions.role = Role.User;
                UserRoleSetupFragment userRoleSetupFragment = new UserRoleSetupFragment();
                userRoleSetupFragment.setBackFragmentClass(UserNameSetupFragment.class);
                forwardToFragment(userRoleSetupFragment);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWizard();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back on the first step has nothing to return to, so it leaves the wizard the
                // same way close does.
                finishWizard();
            }
        });

        return rootView;
    }

    public void setUsersListHashMap() {
        mEmailUsersList = new HashSet<>();
        for (NorriZoUser userList : UsersFragment.userListData) {
            mEmailUsersList.add(userList.email);
            OrLogger.debug(userList.email);
        }
    }

    private void validateInputsRegistrations() {

        // textChanges emits the current text when subscribed; skip(1) drops that value, and
        // combineLatest waits for one value from each stream. So typing only an email leaves Next
        // disabled until the name is edited too.
        Observable.combineLatest(RxTextView.textChanges(emailEditText).skip(1)
                , RxTextView.textChanges(nameEditText).skip(1)
                , new Func2<CharSequence, CharSequence, Boolean>() {

                    @Override
                    public Boolean call(CharSequence email, CharSequence name) {

                        boolean allValid = true;
                        if (mEmailUsersList.contains(email.toString())) {
                            emailEditText.setError("User email exist");
                            allValid = false;
                        }
                        // When an email is both taken and malformed, this second setError replaces
                        // the first message.
                        if (!StringTools.isValidEmail(email.toString())) {
                            emailEditText.setError("Wrong email!");
                            allValid = false;
                        }
                        // Reads the field directly; it holds the same text as the name argument.
                        if (StringTools.isNullOrEmpty(nameEditText.getText().toString())) {
                            nameEditText.setError("Wrong Name!");
                            allValid = false;
                        }

                        return allValid;
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean allValid) {
                // A disabled layout delivers no clicks, so the Next listener runs only after a
                // passing check.
                enableNext(allValid);
            }
        });
    }

    private void enableNext(boolean isEnable) {
        nextNewUserNameRelativeLayout.setEnabled(isEnable);
    }

    private void finishWizard() {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            NorriZoApp.app.startActivityIntent(mActivity, intent);
        }
    }
}
