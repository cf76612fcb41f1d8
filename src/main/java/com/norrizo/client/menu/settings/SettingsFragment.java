/*
 * Builds and drives the settings screen for the current central unit: unit name, time zone and
 * clock, remote access, PIN code, reset, backup and restore, and holiday mode. onCreateView
 * inflates the layout, fills it from the shared Globals.cuData, and attaches click listeners. Each
 * listener sends its change through a CuInterface call, whose CuResponseHandler callback moves UI
 * work onto the main thread with runOnUiThread. Many requests are followed by a CuInterface.getAll
 * refresh, after which Globals.currentCentralUnit and the known places in NorriZoApp.app are
 * updated. The view fields are set only in onCreateView, so setPinCodeMessage and
 * setSelectedTimeZoneName must be called after it has run.
 */
package com.norrizo.client.menu.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.UserAccessManager;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.connection.ConnectionErrorType;
import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.cuInterface.protocol.CommunicationParams;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.SetHolidayParams;
import com.norrizo.client.dialogs.PINCodeDialog;
import com.norrizo.client.dialogs.TimeZonesDialog;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.CuData;
import com.norrizo.data.RemoteConnectionType;
import com.norrizo.utils.Tools;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SettingsFragment extends BaseSlideAnimatedFragment {

	/**
	 * Port values with a set meaning. A stored port of -1 is treated as "no port" and replaced by
	 * a default when the port field is shown, and -1 is the port sent to the unit when remote
	 * access is Disabled.
	 */
	public static final int PORT_MAPPING_INACTIVE = -1;
	public static final int PORT_MAPPING_AUTO = 0;

    LinearLayout toolBarLayoutRemoteControl;
    LinearLayout holidayPanelLinearLayout;

    EditText placeIPAddressEditText;
    EditText placePortEditText;

    /**
     * Last name known to be stored on the unit. Typed names are compared with it so an unchanged
     * name is not sent again. It is updated only after a successful rename.
     */
    String backUpName;
    Switch holidayModeSwitch;
    Switch upnpStateSwitch;

    Spinner enableAccessSpinner;

    TextView textViewRemoteAccessTitle;
    TextView cuIPExternalTextView;
    TextView remoteSettingsChangeExternalDisabled;
    TextView zoneNameTextView;
    TextView timeTextView;
    TextView timePhoneTextView;
    TextView pinCodeMessageTextView;
    TextView upnpStateTextView;

    /**
     * Zone picked through setSelectedTimeZoneName. It stays null until a pick is made, and in that
     * case the save button falls back to the zone ID shown in the label.
     */
    TimeZone selectedTimeZone;

    /**
     * Warning panel. It is shown whenever the unit's time or zone is found to differ from the
     * phone's, or when a time update fails.
     */
    LinearLayout alertContainer;
    LinearLayout advancedModeContainer;
    LinearLayout additionalInfoContainer;

    Button editRemoteControlButton;

    /**
     * Offset of the picked zone as returned by Tools.getTimeZoneOffsetByName. It is compared with
     * Tools.getLocalTimeZoneOffset and used for the offset suffix of the time label.
     */
    int selected_offset_minuts;

    /**
     * Writes into a view found in onCreateView, so calling this before the view is created throws
     * a NullPointerException.
     */
    public void setPinCodeMessage(String code) {
        pinCodeMessageTextView.setText(code);
    }

    /**
     * Shows a picked zone and the current time in that zone, and records the zone for the save
     * button. A null ID changes nothing.
     */
    public void setSelectedTimeZoneName(String selectedTimeZoneId){
        if (selectedTimeZoneId != null) {
            zoneNameTextView.setText(selectedTimeZoneId);
            this.selectedTimeZone = TimeZone.getTimeZone(selectedTimeZoneId);
            Calendar mCal = Calendar.getInstance(this.selectedTimeZone);

            // The warning is shown only when this offset differs from the phone's. For example, a
            // phone offset of 120 and a picked offset of 60 show the panel, while 60 and 60 hide
            // it.
            this.selected_offset_minuts = Tools.getTimeZoneOffsetByName(selectedTimeZoneId);

            if(Tools.getLocalTimeZoneOffset() != this.selected_offset_minuts){
                alertContainer.setVisibility(View.VISIBLE);
            }
            else{
                alertContainer.setVisibility(View.GONE);
            }

            DateFormat mDateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
            DateFormat mTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

            // The date and time are formatted in the phone's locale formats from a Calendar set to
            // the picked zone. The offset suffix comes from Globals.formatTimeZone.
            String timeStr = mDateFormat.format(mCal.getTime()) + " " + mTimeFormat.format(mCal.getTime()) + " " + Globals.formatTimeZone(this.selected_offset_minuts);

            timeTextView.setText(timeStr);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Captured once here so the name and refresh callbacks can still post to this activity
		// after getActivity() has begun returning null.
		final Activity currentActivity = getActivity();
		final View root = inflater.inflate(R.layout.fragment_settings, container, false);

        final LinearLayout selectTimeZoneLayout = (LinearLayout)root.findViewById(R.id.selectTimeZoneLayout);
        final LinearLayout resetCUAreaLayout = (LinearLayout)root.findViewById(R.id.resetCUAreaLayout);

        // Opens the zone picker. It only reacts once the time-zone edit button has made this
        // layout clickable.
        selectTimeZoneLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new TimeZonesDialog(getActivity(), SettingsFragment.this).show();
            }
        });
        selectTimeZoneLayout.setClickable(false);

        final Button editNameButton = (Button)root.findViewById(R.id.editNameButton);
        final Button editTimeZoneButton = (Button)root.findViewById(R.id.editTimeZoneButton);
        editRemoteControlButton = (Button)root.findViewById(R.id.editRemoteControlButton);

        final LinearLayout toolBarLayoutName = (LinearLayout)root.findViewById(R.id.toolBarLayoutName);
        final LinearLayout toolBarLayoutTimeZone = (LinearLayout)root.findViewById(R.id.toolBarLayoutTimeZone);
        toolBarLayoutRemoteControl = (LinearLayout)root.findViewById(R.id.toolBarLayoutRemoteControl);
        additionalInfoContainer = (LinearLayout)root.findViewById(R.id.additionalInfoContainer);

        final Button updateCUButton = (Button)root.findViewById(R.id.updateCUButton);
        final Button resetCUButton = (Button)root.findViewById(R.id.resetCUButton);
        final EditText centralUnitNameEditText = (EditText)root.findViewById(R.id.centralUnitNameEditText);
        enableAccessSpinner = (Spinner) root.findViewById(R.id.enableAccessSpinner);

        // The first adapter always lists every RemoteConnectionType.
        // refreshConnectionTypeParamsGUI may later replace it with a shorter list.
        enableAccessSpinner.setAdapter(new ArrayAdapter<RemoteConnectionType>(getActivity(), android.R.layout.simple_spinner_dropdown_item, RemoteConnectionType.values()));

        advancedModeContainer = (LinearLayout)root.findViewById(R.id.advancedModeContainer);

        upnpStateSwitch = (Switch)root.findViewById(R.id.upnpStateSwitch);

        final LinearLayout backUpCUAreaLayout = (LinearLayout)root.findViewById(R.id.backUpCUAreaLayout);
        final Button backUpCUButton = (Button)root.findViewById(R.id.backUpCUButton);
        final Button restoreCUButton = (Button)root.findViewById(R.id.restoreCUButton);

        placeIPAddressEditText = (EditText)root.findViewById(R.id.placeIPAddressEditText);
        placePortEditText = (EditText)root.findViewById(R.id.placePortEditText);

        final Button saveRemoteAccessAdvancedButton = (Button)root.findViewById(R.id.saveRemoteAccessAdvancedButton);

        final TextView cuIPInternalTextView = (TextView)root.findViewById(R.id.cuIPInternalTextView);
        cuIPExternalTextView = (TextView)root.findViewById(R.id.cuIPExternalTextView);
        textViewRemoteAccessTitle = (TextView) root.findViewById(R.id.textViewRemoteAccessTitle);
        upnpStateTextView = (TextView) root.findViewById(R.id.upnpStateTextView);

        final Button syncTimeZonesButton = (Button)root.findViewById(R.id.syncTimeZonesButton);
        final Button saveTimeZoneButton = (Button)root.findViewById(R.id.saveTimeZoneButton);

        final Button editPinCodeButton = (Button)root.findViewById(R.id.editPinCodeButton);
        pinCodeMessageTextView = (TextView)root.findViewById(R.id.pinCodeMessageTextView);

        editPinCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new PINCodeDialog(getActivity(), PINCodeDialog.DialogMode.DEFINE_PIN_CODE).show();
            }
        });

        // Sends the picked zone to the unit. Progress stays shown until the callback's UI-thread
        // runnable hides it.
        saveTimeZoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Globals.showProgress(getActivity());

                // Built from the label text as a fallback. Java's TimeZone.getTimeZone returns GMT
                // for an ID it does not know.
                TimeZone tz = TimeZone.getTimeZone(zoneNameTextView.getText().toString());

                CuInterface.setTimeIntervalSince1970(selectedTimeZone != null? selectedTimeZone:tz, zoneNameTextView.getText().toString(), new CuResponseHandler() {
                    @Override
                    public void onReceive(final Object response, final boolean error) {
                        final Activity activity = getActivity();
                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!error) {
                                        CuData cuData = Globals.cuData;
                                        // After a success, the warning follows the comparison
                                        // results from Globals.cuData rather than being cleared
                                        // outright.
                                        if(cuData.isCuTimeDifferent() || cuData.isCuTimeZoneDifferent()){
                                            alertContainer.setVisibility(View.VISIBLE);
                                        }else{
                                            alertContainer.setVisibility(View.GONE);
                                        }

                                        Toast.makeText(getActivity(), getString(R.string.toast_time_updated), Toast.LENGTH_LONG).show();

                                    } else {

                                        alertContainer.setVisibility(View.VISIBLE);

                                        Toast.makeText(getActivity(), getString(R.string.toast_error_time_not_updated), Toast.LENGTH_LONG).show();
                                    }
                                    Globals.hideProgress();
                                }
                            });
                        }
                    }
                });
            }
        });

        final TextView drillDownMarkerTextView = (TextView) root.findViewById(R.id.drillDownMarkerTextView);
        drillDownMarkerTextView.setVisibility(View.INVISIBLE);

        // Every selection change re-applies which address, port and UPnP fields are visible for
        // the chosen access type.
        enableAccessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
                setConnectionTypeParamsVisability();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        editNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The tag holds the toggle state. An "edit" tag, ignoring case, enters edit mode.
                // Any other String tag leaves it. A tag that is not a String makes the cast fail.
                if(((String)view.getTag()).equalsIgnoreCase("edit")){
                    centralUnitNameEditText.setEnabled(true);
                    ((Button)view).setText(getString(R.string.btn_done));
                    view.setTag("done");
                    toolBarLayoutName.setVisibility(View.VISIBLE);
                }else{
                    centralUnitNameEditText.setEnabled(false);
                    ((Button)view).setText(getString(R.string.btn_edit));
                    view.setTag("edit");
                    toolBarLayoutName.setVisibility(View.GONE);
                }
            }
        });

        editTimeZoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(((String)view.getTag()).equalsIgnoreCase("edit")){
                    // Clickable is toggled together with the drill-down marker, so the zone picker
                    // opens only while the marker is visible.
                    selectTimeZoneLayout.setClickable(true);
                    drillDownMarkerTextView.setVisibility(View.VISIBLE);
                    ((Button)view).setText(getString(R.string.btn_done));
                    view.setTag("done");
                    toolBarLayoutTimeZone.setVisibility(View.VISIBLE);
                }else{
                    drillDownMarkerTextView.setVisibility(View.INVISIBLE);
                    selectTimeZoneLayout.setClickable(false);
                    ((Button)view).setText(getString(R.string.btn_edit));
                    view.setTag("edit");
                    toolBarLayoutTimeZone.setVisibility(View.GONE);
                }

            }
        });

        // This button's state starts at "edit" here, which gives the toggle below a tag to read on
        // its first click.
        editRemoteControlButton.setTag("edit");
        editRemoteControlButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(((String)view.getTag()).equalsIgnoreCase("edit")){
                    ((Button)view).setText(getString(R.string.btn_done));
                    view.setTag("done");
                    toolBarLayoutRemoteControl.setVisibility(View.VISIBLE);

                    // Access settings can be changed only over an internal connection. Otherwise
                    // saving and the spinner are disabled and a notice is shown. This notice view
                    // is looked up later in onCreateView, which always runs before any click.
                    if(Globals.connectionManager.isInternal()){
                        saveRemoteAccessAdvancedButton.setEnabled(true);
                        enableAccessSpinner.setEnabled(true);
                        remoteSettingsChangeExternalDisabled.setVisibility(View.GONE);
                    }else{
                        saveRemoteAccessAdvancedButton.setEnabled(false);
                        enableAccessSpinner.setEnabled(false);
                        remoteSettingsChangeExternalDisabled.setVisibility(View.VISIBLE);
                    }

                    setConnectionTypeParamsVisability();

                }else{
                    ((Button)view).setText(getString(R.string.btn_edit));
                    view.setTag("edit");
                    toolBarLayoutRemoteControl.setVisibility(View.GONE);
                }
            }
        });

        // The fields are pre-filled from the unit's stored address and port.
        // setConnectionTypeParamsVisability may overwrite a stored -1 port with a default.
        placeIPAddressEditText.setText(Globals.cuData.ip);
        placePortEditText.setText(String.valueOf(Globals.cuData.port));
        cuIPInternalTextView.setText(Globals.cuData.CUIP);

        InputFilter[] ipAddressfilter = Tools.getIpAddressFilter();
        placeIPAddressEditText.setFilters(ipAddressfilter);

        saveRemoteAccessAdvancedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The spinner position is mapped straight to the enum by ordinal. This mapping
                // holds only while the adapter's items keep the enum's order.
                RemoteConnectionType rct = RemoteConnectionType.values()[enableAccessSpinner.getSelectedItemPosition()];

                switch (rct) {
                    case StaticIp: {
                        // The address fails when it is empty or does not split on dots into
                        // exactly four parts. For example, "10.0.0" gives three parts and is
                        // rejected. Only the part count is tested.
                        if((!placeIPAddressEditText.getText().toString().isEmpty() && placeIPAddressEditText.getText().toString().split("[.]").length!=4) || placeIPAddressEditText.getText().toString().isEmpty()){
                            placeIPAddressEditText.setError("Wrong IP Address!");
                            return;
                        }
                        // a static address needs a port as well, so go on to the port check
                    }
                    case DynamicIp: {
                        if(placePortEditText.getText().toString().isEmpty()) {
                            placePortEditText.setError("Wrong Port!");
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The place record is rebuilt from the current unit data with the typed port and
                // address. If the port text is not a number, Integer.valueOf throws.
                NorriZoApp.app.centralUnitForAction = new CentralUnitLocal(Globals.cuData);

                NorriZoApp.app.centralUnitForAction.port = Integer.valueOf(placePortEditText.getText().toString());
                NorriZoApp.app.centralUnitForAction.ip = placeIPAddressEditText.getText().toString();

                Globals.showProgress(getActivity());

                // A result of -1 from isCUKnown means the place is new, so it is added. Otherwise
                // the known entry is updated.
                if (NorriZoApp.app.isCUKnown(NorriZoApp.app.centralUnitForAction) == -1) {
                    NorriZoApp.app.addAsKnown(NorriZoApp.app.centralUnitForAction);
                } else {
                    NorriZoApp.app.updateKnownPlace(NorriZoApp.app.centralUnitForAction);
                }

                // Applied after the known-place add or update and before the parameters are built,
                // so the values sent to the unit carry port -1 for Disabled.
                if(rct.equals(RemoteConnectionType.Disabled)){
                    NorriZoApp.app.centralUnitForAction.port = -1;
                }

                CommunicationParams params = new CommunicationParams();
                params.ip = NorriZoApp.app.centralUnitForAction.ip;
                params.port = NorriZoApp.app.centralUnitForAction.port;
                params.pnpe = upnpStateSwitch.isChecked();
                params.rct = rct;

                // On success the client waits, reconnects to the current unit, saves places on a
                // background thread, refreshes all unit data, and then redraws the access section
                // on the UI thread.
                CuInterface.setCommunicationParams(params, new CuResponseHandler() {
                    @Override
                    public void onReceive(final Object response, final boolean error) {
                        if (!error) {
                            Globals.wait(2000);

                            Globals.connectionManager.initiateConnectionProcess(Globals.currentCentralUnit, new CuConnectionManager.CuConnectionListener() {

                                @Override
                                public void onConnect(CuConnectionManager.ConnectionMode mode) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NorriZoApp.app.savePlacesArray();
                                        }
                                    }).start();

                                    CuInterface.getAll(new CuResponseHandler() {
                                        @Override
                                        public void onReceive(Object response, boolean error) {
                                            final Activity activity = getActivity();
                                            // When the fragment is detached, the progress
                                            // indicator is still hidden before the method returns,
                                            // so it is not left showing.
                                            if (activity == null) {
                                                Globals.hideProgress();
                                                return;
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Boolean isRemoteSettingsSupported = CuVersion.isCuSupportRct();
                                                    refreshConnectionTypeParamsGUI(isRemoteSettingsSupported);
                                                    Globals.hideProgress();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(ConnectionErrorType errorType) {
                                    Globals.hideProgress();
                                    connectionErrorDialog(response);
                                }
                            });
                        }

                        else {
                            Globals.hideProgress();
                            connectionErrorDialog(response);
                        }
                    }
                });
            }
        });

        zoneNameTextView = (TextView)root.findViewById(R.id.zoneNameTextView);
        timeTextView = (TextView)root.findViewById(R.id.timeTextView);
        final TextView zoneNamePhoneTextView = (TextView)root.findViewById(R.id.zoneNamePhoneTextView);
        timePhoneTextView = (TextView)root.findViewById(R.id.timePhoneTextView);

        // The phone's own zone and time are shown once at creation. The initial getAll callback
        // refreshes the time text.
        TimeZone tz = TimeZone.getDefault();

        timePhoneTextView.setText(Tools.getTimeStringFromTimeZone(this.getActivity(), tz));
        zoneNamePhoneTextView.setText(tz.getID());

        syncTimeZonesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Globals.showProgress(getActivity());

                // The phone's default zone is sent to the unit under its own ID.
                TimeZone tz = TimeZone.getDefault();

                CuInterface.setTimeIntervalSince1970(tz, tz.getID(), new CuResponseHandler() {
                    @Override
                    public void onReceive(final Object response, final boolean error) {
                        final Activity activity = getActivity();
                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the shared unit data is updated locally (zone ID,
                                    // phone offset and formatted time) without fetching it back
                                    // from the unit.
                                    if (!error) {
                                        alertContainer.setVisibility(View.GONE);

                                        Toast.makeText(activity, getString(R.string.toast_time_updated), Toast.LENGTH_LONG).show();

                                        TimeZone tz = TimeZone.getDefault();
                                        Calendar mCal = Calendar.getInstance(tz);

                                        int offset_minuts = Tools.getLocalTimeZoneOffset();

                                        zoneNameTextView.setText(tz.getID());
                                        timeTextView.setText(Tools.getTimeStringFromTimeZone(activity, tz));

                                        Globals.cuData.timeZoneName = tz.getID();
                                        Globals.cuData.timeZone = offset_minuts;
                                        Globals.cuData.timeStr = Globals.DATE_FORMAT.format(mCal.getTime());

                                    } else {

                                        alertContainer.setVisibility(View.VISIBLE);

                                        Toast.makeText(activity, getString(R.string.toast_error_time_not_updated), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        // Runs on the callback's thread whether or not the activity is still
                        // attached, so progress is hidden even when the UI runnable is skipped.
                        Globals.hideProgress();
                    }
                });
            }
        });

        alertContainer = (LinearLayout) root.findViewById(R.id.alertContainer);

        final CuData cuData = Globals.cuData;

        // Without a known unit version, the view is returned at this point. Everything set up
        // after this line is skipped: the name, time, backup, restore, permission, remote-access
        // and holiday wiring, and the initial data refresh.
        if(cuData.CUVersion == null){
            return root;
        }

        if(cuData.isCuTimeDifferent() || cuData.isCuTimeZoneDifferent()){
            alertContainer.setVisibility(View.VISIBLE);
        }else{
            alertContainer.setVisibility(View.GONE);
        }

        // The name shown at creation becomes the baseline for detecting a changed name.
        backUpName = cuData.name;

        zoneNameTextView.setText(Globals.cuData.timeZoneName);

        DateFormat mDateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
        DateFormat mTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

        // The unit's stored time value is formatted in the phone's locale formats, with the unit's
        // own offset as the suffix.
        String timeStr = mDateFormat.format(new Date(Globals.cuData.time)) + " " + mTimeFormat.format(new Date(Globals.cuData.time)) + " " + Globals.formatTimeZone(cuData.timeZone);

        timeTextView.setText(timeStr);

        centralUnitNameEditText.setText(Globals.cuData.name);

        updateCUButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // An empty name shows an error. A name equal to the baseline ignoring case does
                // nothing. For example, baseline "Home" and typed "home" send no request.
                if(centralUnitNameEditText.getText().toString().length() <= 0 || backUpName.equalsIgnoreCase(centralUnitNameEditText.getText().toString())){
                    if(centralUnitNameEditText.getText().toString().length() == 0){
                        centralUnitNameEditText.setError(getString(R.string.hint_error_input_name));
                    }
                    return;
                }

                showProgress();

                CuInterface.defineCentralUnitName(centralUnitNameEditText.getText().toString(), new CuResponseHandler() {
                    @Override
                    public void onReceive(Object response, final boolean error) {
                        if (!error) {
                            // The baseline moves to the new name only after the unit confirms it,
                            // so a failed rename can be retried with the same text.
                            backUpName = centralUnitNameEditText.getText().toString();

                            CuInterface.getAll(new CuResponseHandler() {
                                @Override
                                public void onReceive(Object response, boolean error) {
                                    // Refreshed data is copied into the current unit and the
                                    // places list only when getAll succeeds. The success toast
                                    // appears either way, because the rename itself has already
                                    // succeeded.
                                    if(!error){
                                        Globals.currentCentralUnit.updateWithCentralUnitInfo(Globals.cuData, true);
                                        NorriZoApp.app.addOrUpdatePlace(Globals.currentCentralUnit);
                                    }

                                    hideProgress();

                                    if(currentActivity !=null) {
                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(currentActivity, getString(R.string.toast_name_updated), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            hideProgress();
                            if(currentActivity !=null) {
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(currentActivity, getString(R.string.toast_error_name_not_updated), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        resetCUButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new PINCodeDialog(getActivity(), PINCodeDialog.DialogMode.CENTRAL_UNIT_FORMAT).show();
            }
        });

        // Progress shown here is hidden by the UI runnable of the initial refresh below.
        showProgress();

        CuInterface.getAll(new CuResponseHandler() {
            @Override
            public void onReceive(Object response, final boolean error) {
                if(currentActivity !=null) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!error) {

                                // A successful refresh pushes the fresh unit data into the current
                                // place record. It then recomputes the warning and redraws both
                                // the phone and unit time labels.
                                Globals.currentCentralUnit.updateWithCentralUnitInfo(Globals.cuData, true);
                                NorriZoApp.app.addOrUpdatePlace(Globals.currentCentralUnit);

                                if (Globals.cuData.isCuTimeDifferent() || Globals.cuData.isCuTimeZoneDifferent()) {
                                    alertContainer.setVisibility(View.VISIBLE);
                                } else {
                                    alertContainer.setVisibility(View.GONE);
                                }

                                Calendar mCal = Calendar.getInstance(TimeZone.getDefault());

                                int offset_minuts = Tools.getLocalTimeZoneOffset();

                                DateFormat mDateFormat = android.text.format.DateFormat.getMediumDateFormat(currentActivity);
                                DateFormat mTimeFormat = android.text.format.DateFormat.getTimeFormat(currentActivity);

                                String timeStr = mDateFormat.format(mCal.getTime()) + " " + mTimeFormat.format(mCal.getTime()) + " " + Globals.formatTimeZone(offset_minuts);
                                timePhoneTextView.setText(timeStr);

                                timeStr = mDateFormat.format(new Date(Globals.cuData.time)) + " " + mTimeFormat.format(new Date(Globals.cuData.time)) + " " + Globals.formatTimeZone(Globals.cuData.timeZone);
                                timeTextView.setText(timeStr);
                            }

                            hideProgress();
                        }
                    });
                }
            }
        });

        // Whether the unit supports several backups is read once here and shared by both the
        // backup and restore processes.
        final boolean multiBackups = CuVersion.isCuSupportMultiBackups();

        backUpCUButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showProgress();

                // Progress stays visible until the process reports completion through its
                // ProcessDoneListener.
                BackupProcess backupProcess = new BackupProcess(getActivity(), multiBackups, new ProcessDoneListener() {
                    @Override
                    public void onDone() {
                        hideProgress();
                    }
                });

                backupProcess.startProcess();
            }
        });

        restoreCUButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showProgress();

                RestoreProcess restoreProcess = new RestoreProcess(getActivity(), multiBackups, new ProcessDoneListener() {
                    @Override
                    public void onDone() {
                        hideProgress();
                    }
                });

                restoreProcess.startProcess();
            }
        });

        // Users without the EDIT_SETTINGS feature get no editing controls. INVISIBLE keeps each
        // control's space in the layout, while GONE removes it. The backup area also needs unit
        // support for backups.
        if(UserAccessManager.isAccessEnable(Globals.currentUser, UserAccessManager.NorriZoCriticalFeatures.EDIT_SETTINGS)){
            resetCUButton.setEnabled(true);
            backUpCUAreaLayout.setVisibility(CuVersion.isCuSupportBackups() ? View.VISIBLE : View.GONE);
            editNameButton.setVisibility(View.VISIBLE);
            updateCUButton.setVisibility(View.VISIBLE);

            syncTimeZonesButton.setVisibility(View.VISIBLE);
            editRemoteControlButton.setVisibility(View.VISIBLE);
            editTimeZoneButton.setVisibility(View.VISIBLE);
            editPinCodeButton.setVisibility(View.VISIBLE);

            resetCUAreaLayout.setVisibility(View.VISIBLE);
            centralUnitNameEditText.setBackgroundResource(R.drawable.name_edittext_background);
            centralUnitNameEditText.setTextColor(getResources().getColor(R.color.blue_01));
        }else{
            resetCUButton.setEnabled(false);
            backUpCUAreaLayout.setVisibility(View.GONE);
            editNameButton.setVisibility(View.INVISIBLE);
            updateCUButton.setVisibility(View.INVISIBLE);

            syncTimeZonesButton.setVisibility(View.INVISIBLE);
            editRemoteControlButton.setVisibility(View.INVISIBLE);

            editTimeZoneButton.setVisibility(View.INVISIBLE);
            editPinCodeButton.setVisibility(View.INVISIBLE);

            resetCUAreaLayout.setVisibility(View.INVISIBLE);
            centralUnitNameEditText.setBackgroundResource(R.drawable.disabled_edittext_background);
            centralUnitNameEditText.setTextColor(getResources().getColor(R.color.black));
        }

        // The access section is drawn from the stored connection type. Units without this support
        // get the two-item spinner.
        Boolean isRemoteSettingsSupported = CuVersion.isCuSupportRct();

        refreshConnectionTypeParamsGUI(isRemoteSettingsSupported);

        remoteSettingsChangeExternalDisabled = (TextView)root.findViewById(R.id.remoteSettingsChangeExternalDisabled);

        holidayPanelLinearLayout = (LinearLayout)root.findViewById(R.id.holidayAreaLayout);
        holidayModeSwitch = (Switch) root.findViewById(R.id.holiday_mode_switch);

        holidayPanelLinearLayout.setVisibility(CuVersion.isCuSupportHoliday()? View.VISIBLE:View.GONE);
        // The switch state is set before the listener is attached, so loading the stored value
        // does not send a holiday request.
        holidayModeSwitch.setChecked(Globals.cuData.holiday);

        holidayModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The shared holiday flag is updated only after the unit accepts the change. On an
                // error the stored flag keeps its old value.
                CuInterface.setHoliday(new SetHolidayParams(isChecked), new CuResponseHandler() {
                    @Override
                    public void onReceive(Object response, boolean error) {
                        if(!error){
                            Globals.cuData.holiday = isChecked;
                        }
                    }
                });
            }
        });

		return root;
	}

    /**
     * Switches the connection manager to match a remote access type. It does nothing in demo mode
     * or when the current unit already uses that type. Dynamic and static addressing both use a
     * two-way TCP external connection, Server uses TCPSwitch externally, and Disabled uses a
     * two-way internal connection.
     */
    private void setNewNetworkManager(RemoteConnectionType connectionType){
        CentralUnitLocal cu = Globals.currentCentralUnit;

        CuConnectionManager mgr = Globals.connectionManager;

        if(mgr.isDemoMode()){
            return;
        }

        if(cu.rct == connectionType){
            return;
        }

        switch (connectionType) {
            case DynamicIp: {
                Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.TCP2Way, CuConnectionManager.ConnectionMode.External);
                break;
            }
            case StaticIp: {
                Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.TCP2Way, CuConnectionManager.ConnectionMode.External);
                break;
            }
            case Server: {
                Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.TCPSwitch, CuConnectionManager.ConnectionMode.External);
                break;
            }
            case Disabled:{
                Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.TCP2Way, CuConnectionManager.ConnectionMode.Internal);
                break;
            }
        }
    }

    /**
     * Redraws the remote-access summary and controls from Globals.cuData. The UPnP text is first
     * set from the switch and then set again from the stored pnpe flag, so the final text always
     * follows the stored value.
     */
    private void refreshConnectionTypeParamsGUI(boolean isRemoteSettingsSupported) {

        if (upnpStateSwitch.isChecked()) {
            upnpStateTextView.setText(getString(R.string.str_upnp_enable));
        } else {
            upnpStateTextView.setText(getString(R.string.str_upnp_disable));
        }

        textViewRemoteAccessTitle.setText(String.format(getString(R.string.setup_address_hint), getRctLabel(Globals.cuData.rct)));
        cuIPExternalTextView.setText(String.format("%s:%d", Globals.cuData.ip, Globals.cuData.port));

        if (isRemoteSettingsSupported) {
            // The adapter is rebuilt on each call. The short list holds two labels, so only
            // positions 0 and 1 exist, and these map to the enum's first two constants.
            enableAccessSpinner.setAdapter(new ArrayAdapter<RemoteConnectionType>(getActivity(), android.R.layout.simple_spinner_dropdown_item, RemoteConnectionType.values()));
        } else {
            String[] arraySpinner = new String[]{"Disabled", "Dynamic IP"};
            enableAccessSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arraySpinner));
        }

        // The selection uses the stored type's ordinal, relying on the same enum-order mapping
        // used when reading the spinner.
        enableAccessSpinner.setSelection(Globals.cuData.rct.ordinal());

        if (Globals.cuData.pnpe) {
            upnpStateSwitch.setChecked(true);
            upnpStateTextView.setText(getString(R.string.str_upnp_enable));
        } else {
            upnpStateSwitch.setChecked(false);
            upnpStateTextView.setText(getString(R.string.str_upnp_disable));
        }
    }

    /**
     * Shows only the inputs that apply to the access type currently selected in the spinner.
     * Dynamic addressing shows the UPnP switch and port. Static addressing shows the address and
     * port. Disabled and Server hide all three.
     */
    private void setConnectionTypeParamsVisability() {
        RemoteConnectionType rct = RemoteConnectionType.values()[enableAccessSpinner.getSelectedItemPosition()];

        switch (rct) {
            case DynamicIp: {
                upnpStateSwitch.setVisibility(View.VISIBLE);

                placeIPAddressEditText.setVisibility(View.GONE);
                placePortEditText.setVisibility(View.VISIBLE);

                // A stored port of -1 puts the fixed default port into the field. Any other stored
                // port leaves the field's current text in place.
                if (Globals.cuData.port == PORT_MAPPING_INACTIVE) {
                    placePortEditText.setText(String.valueOf(23789));
                }
                break;
            }
            case StaticIp: {
                upnpStateSwitch.setVisibility(View.GONE);

                placeIPAddressEditText.setVisibility(View.VISIBLE);
                placePortEditText.setVisibility(View.VISIBLE);

                if (Globals.cuData.port == PORT_MAPPING_INACTIVE) {
                    placePortEditText.setText(String.valueOf(23789));
                }
                break;
            }
            case Disabled:
            case Server: {
                upnpStateSwitch.setVisibility(View.GONE);

                placeIPAddressEditText.setVisibility(View.GONE);
                placePortEditText.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Maps each access type to its localized label for the section title. A value not matched by
     * any case gives an empty string.
     */
    private String getRctLabel(RemoteConnectionType remoteConnectionType) {
        switch (remoteConnectionType) {
            case DynamicIp:
                return getString(R.string.dynamic_ip);
            case StaticIp:
                return getString(R.string.fixed_ip);
            case Server:
                return getString(R.string.word_server);
            case Disabled:
                return getString(R.string.word_disabled);
            default:
                return "";
        }
    }

    /**
     * Shows an error alert on the UI thread. It does nothing if the fragment has no activity. A
     * CuStatusResponse with PermissionError status gets the not-permitted message, and every other
     * response gets the generic message.
     */
    private void connectionErrorDialog(final Object response) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.title_error_alert));

                if(response instanceof CuStatusResponse){
                    if(((CuStatusResponse)response).status == CuStatusResponse.OperationStatus.PermissionError){
                        alertDialog.setMessage(getString(R.string.msg_error_not_permitted_alert));
                    }else{
                        alertDialog.setMessage(getString(R.string.msg_error_alert));
                    }
                }else{
                    alertDialog.setMessage(getString(R.string.msg_error_alert));
                }

                alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only closes the dialog. AlertDialog dismisses itself after
                        // a button press.
                        return;
                    }
                });

                alertDialog.show();
            }
        });
    }
}
