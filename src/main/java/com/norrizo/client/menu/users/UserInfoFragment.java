/*
 * Shows one user's name, email and role, and lets an administrator edit the role and name, set
 * per-zone permissions, or start deletion. The user being shown comes from
 * NorriZoApp.app.userForActions; the viewer's own rights come from Globals.currentUser. The edit
 * button's tag ("view" or "edit"), the editMode flag and the role combo's tag decide which
 * controls are shown. Save changes userForActions in place, sends it through
 * CuInterface.updateUser, and puts back the old values if the reply reports an error. Leaving edit
 * mode reloads the fields from userForActions, so unsaved edits are dropped.
 */
package com.norrizo.client.menu.users;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.users.UpdateUserParams;
import com.norrizo.client.dialogs.PINCodeDialog;
import com.norrizo.client.users.UpdateUserZonesPermissionsDialog;
import com.norrizo.client.users.ZonePermission;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.CuData;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.ZonePermissionType;
import com.norrizo.utils.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class UserInfoFragment extends BaseSlideAnimatedFragment {

    EditText userNameEditText;
    LinearLayout userNameEditTextContainer;
    EditText userEmailEditText;
    LinearLayout userEmailEditTextContainer;
    EditText comboTypes;
    LinearLayout comboTypesContainer;
    ImageView comboTypesArrow;
    Button editUserInfoButton;
    Button deleteUserButton;
    Button saveButton;
    Button permissionsButton;
    Button deleteAccountButton;

    /**
     * Read by updatePermissionsButtonState; only enterEditMode and exitEditMode change it, so the
     * permissions button can show only while editing.
     */
    private boolean editMode = false;
    /**
     * One entry per zone, rebuilt on each onCreateView. This same list object is passed to the
     * permissions dialog and read again on Save, so its entries at that moment are what is sent.
     */
    ArrayList<ZonePermission> zonePermissions  = new ArrayList<ZonePermission>();

    /**
     * The framework rebuilds fragments through a public no-argument constructor, so all data here
     * comes from the shared app and global objects, not from arguments.
     */
    public UserInfoFragment(){
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Must run before the view exists because it depends only on userForActions and the zone
        // list, and the permissions dialog needs the list filled.
        initZonesPermissions();

        View view = inflater.inflate(R.layout.fragment_user_info,container,false);

        userNameEditText = (EditText) view.findViewById(R.id.userNameEditText);
        userNameEditTextContainer = (LinearLayout)view.findViewById(R.id.userNameEditTextContainer);
        userEmailEditText = (EditText)view.findViewById(R.id.userEmailEditText);
        userEmailEditTextContainer =(LinearLayout) view.findViewById(R.id.userEmailEditTextContainer);
        comboTypes = (EditText)view.findViewById(R.id.comboTypes);
        comboTypesContainer = (LinearLayout)view.findViewById(R.id.comboTypesContainer);
        comboTypesArrow = (ImageView)view.findViewById(R.id.comboTypesArrow);

        userNameEditTextContainer.setBackgroundResource(R.drawable.disabled_edittext_background);
        userEmailEditTextContainer.setBackgroundResource(R.drawable.disabled_edittext_background);
        comboTypesContainer.setBackgroundResource(R.drawable.disabled_edittext_background);
        comboTypesArrow.setVisibility(View.INVISIBLE);
        userEmailEditText.setTextColor(getResources().getColor(R.color.black));
        userNameEditText.setTextColor(getResources().getColor(R.color.black));
        comboTypes.setTextColor(getResources().getColor(R.color.black));

        permissionsButton = (Button)view.findViewById(R.id.permissionsButton);
        saveButton = (Button)view.findViewById(R.id.saveButton);
        deleteUserButton = (Button) view.findViewById(R.id.deleteUserButton);
        editUserInfoButton = (Button)view.findViewById(R.id.editUserInfoButton);
        editUserInfoButton.setTag("view");

        // The combo's tag holds the Role that every later check compares; its text is only the
        // label. Both must be changed together.
        if(NorriZoApp.app.userForActions.role ==  Role.Administrator){
            comboTypes.setText(getString(R.string.user_role_administrator));
            comboTypes.setTag(Role.Administrator);
        }
        else {
            comboTypes.setText(getString(R.string.user_role_user));
            comboTypes.setTag(Role.User);
        }

        // The view starts with editMode false, so this call hides the permissions button at first.
        updatePermissionsButtonState();
        permissionsButton.setOnClickListener((v) ->{
            new UpdateUserZonesPermissionsDialog(getActivity(),zonePermissions).show();

        });

        // Only an administrator viewer can enter edit mode; everyone else just sees the data.
        if (Globals.currentUser.role == Role.Administrator) {
            editUserInfoButton.setVisibility(View.VISIBLE);
        }else
            editUserInfoButton.setVisibility(View.INVISIBLE);

        // Start in view mode, matching the "view" tag set above. Email stays disabled even in edit
        // mode.
        saveButton.setVisibility(View.GONE);
        deleteUserButton.setVisibility(View.GONE);
        comboTypes.setEnabled(false);
        userNameEditText.setEnabled(false);


        editUserInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set only to "view" or "edit", so the button toggles between entering
                // and cancelling edit mode.
                if (((String) editUserInfoButton.getTag()).equalsIgnoreCase("view")) {
                    enterEditMode();
                }else {
                    exitEditMode();
                }
            }
        });



        userNameEditText.setText(NorriZoApp.app.userForActions.name);
        userEmailEditText.setText(NorriZoApp.app.userForActions.email);
        userEmailEditText.setEnabled(false);

        comboTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap flips the role between Administrator and User. The button state is then
                // refreshed, because choosing Administrator hides the zone permissions.
                if(comboTypes.getTag() == Role.Administrator){
                    comboTypes.setText(getString(R.string.user_role_user));
                    comboTypes.setTag(Role.User);
                }
                else {
                    comboTypes.setText(getString(R.string.user_role_administrator));
                    comboTypes.setTag(Role.Administrator);
                }

                updatePermissionsButtonState();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name sends nothing and only marks the field with an error.
                if(!StringTools.isNullOrEmpty(userNameEditText.getText().toString())){
                    // Runs when the last-admin alert is acknowledged: the combo goes back to
                    // Administrator so the blocked demotion is not left on screen.
                    DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            comboTypes.setText(getString(R.string.user_role_administrator));
                            comboTypes.setTag(Role.Administrator);
                        }
                    };
                    // Stops the save when it would demote the only administrator with devices; the
                    // alert has already been shown by then.
                    if (checkAdminLeft(c, (Role) comboTypes.getTag()) == false) {
                        return;
                    }
                    showProgress();
                    NorriZoUser user = NorriZoApp.app.userForActions;
                    // Keep the old values before changing the shared user object in place, so an
                    // error reply can put them back. The old permissions map stays whole because a
                    // new map replaces the reference, not its contents.
                    final String storedName = user.name;
                    final Role storedRole = user.role;
                    final HashMap<Integer, ZonePermissionType> storedPermissions = user.permissions;


                    user.name = userNameEditText.getText().toString();
                    user.role = (Role) comboTypes.getTag();

                    // A User gets an explicit map of zone id to permission taken from
                    // zonePermissions. An Administrator is sent null permissions. Example: zones 3
                    // and 7 at Operate give {3→Operate, 7→Operate}.
                    if (user.role == Role.User){
                        if (zonePermissions != null){
                            HashMap<Integer,ZonePermissionType> tmpPermissions = new  HashMap<Integer,ZonePermissionType>();;
                            for (ZonePermission p : zonePermissions) {
                                tmpPermissions.put(p.getId(),p.getPermissionType());
                            }
                            user.permissions = tmpPermissions;
                        }
                    }
                    else
                        user.permissions = null;

                    // Built from the user after the edits above, so the request carries the new
                    // name, role and permissions, with email and accounts unchanged.
                    UpdateUserParams uup = new UpdateUserParams();
                    uup.accounts = user.accounts;
                    uup.email = user.email;
                    uup.name = user.name;
                    uup.role = user.role;
                    uup.permissions = user.permissions;
                    

                    CuInterface.updateUser(uup,new CuResponseHandler() {
                        @Override
                        public void onReceive(Object data, boolean error) {
                            if (error) { // the CU kept what it had: so does the user shown
                                user.name = storedName;
                                user.role = storedRole;
                                user.permissions = storedPermissions;
                            }
                            // By the time the reply arrives the fragment may be detached, so
                            // getActivity can be null. exitEditMode touches views, so it is posted
                            // with runOnUiThread. On success it reloads the fields from the
                            // updated user.
                            Activity act = getActivity();
                            if(!error && act != null) {
                                act.runOnUiThread(() -> {
                                    exitEditMode();
                                });
                            }
                            // Called on both success and error, matching showProgress before the
                            // request.
                            hideProgress();
                        }
                    });
                }
                else
                    userNameEditText.setError("Empty Name!");
            }
        });

        deleteUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This alert listener does nothing; pressing OK only closes the alert.
                DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                // Deletion is checked as if the user were being demoted to User, so the only
                // administrator with devices cannot delete themself.
                if (checkAdminLeft(c, Role.User) == false) {
                    return;
                }
                // The PIN dialog in USER_DELETE mode handles the deletion itself; this fragment
                // only opens it.
                new PINCodeDialog(getActivity(), NorriZoApp.app.userForActions, PINCodeDialog.DialogMode.USER_DELETE).show();
            }
        });

        // Keeps the soft keyboard hidden when the screen opens, even though edit fields are
        // present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return  view;
    }

    // Blocks demoting (or deleting, as if demoted) the current user when they are the only administrator with devices left.
    public boolean checkAdminLeft(DialogInterface.OnClickListener c, Role newRole) {
        int adminNumber = 0;
        if (Globals.currentUser.email.equalsIgnoreCase(NorriZoApp.app.userForActions.email)) {
            for (NorriZoUser user : UsersFragment.userListData) {
                if(user.role == Role.Administrator && user.getDeviceCount()>0) {
                    adminNumber+=1;
                }
            }
        }
        if(adminNumber==1) {
            if (newRole ==  Role.User) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.title_last_admin_alert));
                alert.setMessage(getString(R.string.msg_last_admin));
                alert.setPositiveButton(getString(R.string.ok), c);
                alert.show();
                return false;
            }
            else
                return true;
        }
        return true;
    }

    private void initZonesPermissions(){
        // Cleared first so a second onCreateView does not add duplicate zones.
        zonePermissions.clear();
        CuData.getZoneList();
        Vector<NorriZoZone> zones = Globals.cuData.place.zones;
        boolean fullPermisions = false;
        NorriZoUser user = NorriZoApp.app.userForActions;
        // For a User, each zone takes the permission stored on the user; for any other role every
        // zone starts at Operate.
        if (user.role == Role.User )
            fullPermisions = true;
        for(NorriZoZone z : Globals.cuData.place.zones){
            ZonePermissionType pt = ZonePermissionType.Operate;
            if (fullPermisions){
                pt =  user.getZonePermission(z.id);
            }
            zonePermissions.add(new ZonePermission(z.id, z.name,pt));
        }

    }

    /**
     * All four must hold: the CU supports zone permissions, the viewer is not a plain User, the
     * combo is not set to Administrator, and edit mode is on. Otherwise the button is GONE and
     * takes no space.
     */
    private void updatePermissionsButtonState(){
        if (CuVersion.isCuSupportZonesPermissions() &&
                Globals.currentUser.role != Role.User &&
                comboTypes.getTag() != Role.Administrator && this.editMode  ){
            permissionsButton.setVisibility(View.VISIBLE);
        }
        else{
            permissionsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets editMode before updatePermissionsButtonState at the end, since that check reads it.
     */
    private void enterEditMode(){
        this.editMode = true;
        editUserInfoButton.setText(getString(R.string.btn_cancel));
        editUserInfoButton.setTag("edit") ;
        saveButton.setVisibility(View.VISIBLE);
        deleteUserButton.setVisibility(View.VISIBLE);
        comboTypes.setEnabled(true);
        userNameEditText.setEnabled(true);
        userNameEditTextContainer.setBackgroundResource(R.drawable.name_edittext_background);

        comboTypesContainer.setBackgroundResource(R.drawable.name_edittext_background);
        comboTypesArrow.setVisibility(View.VISIBLE);
        userEmailEditText.setTextColor(getResources().getColor(R.color.blue_01));
        userNameEditText.setTextColor(getResources().getColor(R.color.blue_01));
        comboTypes.setTextColor(getResources().getColor(R.color.blue_01));
        updatePermissionsButtonState();
    }

    /**
     * Used both to cancel and after a successful save. Restoring the combo and name from
     * userForActions drops any unsaved edits, or shows the values just saved. Email is not
     * reloaded here.
     */
    final void exitEditMode(){
        this.editMode = false;
        editUserInfoButton.setText(getString(R.string.btn_edit_capital));
        editUserInfoButton.setTag("view");
        saveButton.setVisibility(View.GONE);
        deleteUserButton.setVisibility(View.GONE);
        comboTypes.setEnabled(false);
        userNameEditText.setEnabled(false);
        userNameEditTextContainer.setBackgroundResource(R.drawable.disabled_edittext_background);
        userEmailEditTextContainer.setBackgroundResource(R.drawable.disabled_edittext_background);
        comboTypesContainer.setBackgroundResource(R.drawable.disabled_edittext_background);
        userEmailEditText.setTextColor(getResources().getColor(R.color.black));
        userNameEditText.setTextColor(getResources().getColor(R.color.black));
        comboTypes.setTextColor(getResources().getColor(R.color.black));
        comboTypesArrow.setVisibility(View.INVISIBLE);
        if (Globals.currentUser.role == Role.Administrator) {
            editUserInfoButton.setVisibility(View.VISIBLE);
        } else
            editUserInfoButton.setVisibility(View.INVISIBLE);

        if(NorriZoApp.app.userForActions.role ==  Role.Administrator){
            comboTypes.setText(getString(R.string.user_role_administrator));
            comboTypes.setTag(Role.Administrator);
        }
        else {
            comboTypes.setText(getString(R.string.user_role_user));
            comboTypes.setTag(Role.User);
        }

        userNameEditText.setText(NorriZoApp.app.userForActions.name);
        updatePermissionsButtonState();
    }


    /**
     * Refreshes only name and email from userForActions; the role combo and permissions list stay
     * as they are.
     */
    public  void  notifyDataSetChanged(){
        userNameEditText.setText(NorriZoApp.app.userForActions.name);
        userEmailEditText.setText(NorriZoApp.app.userForActions.email);
    }

    @Override
    public  void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
