/*
 * Lists the devices of the shared userForActions record and lets an administrator add or remove
 * them. onCreateView copies the non-null devices into a DevicesListAdapter. The edit button
 * toggles a header panel, and that panel's visibility also decides whether each row shows its
 * delete button. A delete click opens a PINCodeDialog for the chosen Device, unless the last-admin
 * guard stops it first; the hosting activity handles the result. Adding a device asks CuInterface
 * for a registration key, stores it on userForActions, and shows it as text and as a QR code, with
 * an option to email it through sendCodeByEmail.
 */
package com.norrizo.client.menu.users;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.users.AddDevicesParams;
import com.norrizo.client.cuInterface.protocol.users.CreateUserResponse;
import com.norrizo.client.dialogs.AddDeviceCompleteDialog;
import com.norrizo.client.dialogs.PINCodeDialog;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.users.Device;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.StringTools;

import java.util.ArrayList;
import java.util.List;

public class UserDevicesFragment extends BaseSlideAnimatedFragment {

    /**
     * Renders one row per Device with a name and a delete button whose visibility follows edit
     * mode.
     */
    private class DevicesListAdapter extends ArrayAdapter<Device> {
        private final static int LAYOUT_RESOURCE = R.layout.cell_table_devices;
        private class ViewHolder {
            TextView nameTextView;
            Button deleteButton;
        }

        public DevicesListAdapter(Context context, List<Device> objects) {
            super(context, LAYOUT_RESOURCE, objects);
        }
        @Override
        public int getCount() {
            return super.getCount();
        }
        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            ViewHolder holder;
            // Only a freshly inflated row gets a ViewHolder and the shared deleteListener, so a
            // recycled row keeps both from its first use.
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(LAYOUT_RESOURCE, parent, false);
                holder = new ViewHolder();
                holder.nameTextView = v.findViewById(R.id.nameTextView);
                holder.deleteButton = v.findViewById(R.id.deleteButton);
                // deleteListener is assigned in onCreateView before it returns, and rows are only
                // inflated once the list lays out afterwards.
                holder.deleteButton.setOnClickListener(deleteListener);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // recycled rows must point at their current position
            holder.deleteButton.setTag(position);

            final Device device = super.getItem(position);
            if(device != null){
                holder.nameTextView.setText(device.name);
                // Delete buttons are shown only while the edit panel is visible, so toggling the
                // panel and calling notifyDataSetChanged re-renders every row.
                if (topPanelLayout.getVisibility() == View.VISIBLE) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }else{
                // A row showing a null item is blanked, and its delete button loses its listener.
                holder.deleteButton.setOnClickListener(null);
                holder.deleteButton.setVisibility(View.GONE);
                holder.nameTextView.setText("");

            }

            return v;

        }
    }





    DevicesListAdapter devicesListAdapter;
    ListView devicesList;
    /**
     * Edit-mode panel; its visibility is the one flag the adapter reads to show delete buttons.
     */
    LinearLayout topPanelLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On a first attach devicesList is still null, so this only has an effect once the view
        // exists.
        notifyDataSetChanged();
    }


    /**
     * Called by the activity after userForActions changes; it redraws rows through the adapter
     * attached to the list and does nothing before onCreateView has run.
     */
    public void notifyDataSetChanged(){
        if(devicesList != null){
            DevicesListAdapter adp = ((DevicesListAdapter) devicesList.getAdapter());
            adp.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_user_devices, container, false);

        devicesList = currentView.findViewById(R.id.switchesList);
        devicesList.setDividerHeight(1);

        // Copies the shared devices and skips null entries, so the adapter sees only real Device
        // objects.
        List<Device> devices = new ArrayList<>();
        for (Device d : NorriZoApp.app.userForActions.devices) {
            if (d != null) {
                devices.add(d);
            }
        }

        devicesListAdapter = new DevicesListAdapter(getActivity(), devices);
        devicesList.setAdapter(devicesListAdapter);

        Button addDeviceBtn = currentView.findViewById(R.id.addDeviceButton);
        final Button editDeviceListButton = currentView.findViewById(R.id.editDeviceListButton);
        // The tag, "view" or "edit", holds the toggle's state; each click flips it together with
        // the button text and the panel's visibility.
        editDeviceListButton.setTag("view");
        topPanelLayout = currentView.findViewById(R.id.topPanelLayout);
        //hide extra header information
        topPanelLayout.setVisibility(View.GONE);
        // Only administrators see the edit toggle; INVISIBLE keeps its space for other roles.
        if(Globals.currentUser.role == Role.Administrator) {
            editDeviceListButton.setVisibility(View.VISIBLE);
        }
        else {
            editDeviceListButton.setVisibility(View.INVISIBLE);
        }

        editDeviceListButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(((String)editDeviceListButton.getTag()).equalsIgnoreCase("view")){
                    editDeviceListButton.setText(getString(R.string.btn_cancel));
                    editDeviceListButton.setTag("edit");
                    topPanelLayout.setVisibility(View.VISIBLE);
                    devicesListAdapter.notifyDataSetChanged();
                }else{
                    editDeviceListButton.setText(getString(R.string.btn_edit));
                    editDeviceListButton.setTag("view");
                    topPanelLayout.setVisibility(View.GONE);
                    devicesListAdapter.notifyDataSetChanged();
                }
            }
        });

        deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // adminCount stays 0 unless the listed user is the signed-in user (emails compared
                // case-insensitively), so the guard below applies only to one's own devices.
                int adminCount=0;
                boolean selfUser = Globals.currentUser.email.equalsIgnoreCase(NorriZoApp.app.userForActions.email);
                if(selfUser){

                    // Counts administrators in the user list held statically by UsersFragment.
                    for(NorriZoUser u : UsersFragment.userListData){
                        if(u.role == Role.Administrator)
                            adminCount++;
                    }
                }


                // Blocks removal when the signed-in user is the only administrator and this is
                // their only device. For example, one admin with one device gets the alert, while
                // one admin with two devices proceeds.
                if(adminCount == 1 && devicesListAdapter.getCount()==1){
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.title_last_admin_alert));
                    alert.setMessage(getString(R.string.msg_last_admin));
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();

                }
                else {
                    // The row position was stored on the button in getView.
                    int position = (Integer) v.getTag();
                    final Device dev = devicesListAdapter.getItem(position);
                    // Stamps the owner's email on the Device so the activity's delete request can
                    // name the user.
                    dev.userEmail = NorriZoApp.app.userForActions.email;
                    Log.d("NorriZoApp", "deleteListener.delete->" + dev.id);
                    // The deletion itself starts only when the activity later receives the PIN
                    // dialog's broadcast.
                    new PINCodeDialog(getActivity(), dev, PINCodeDialog.DialogMode.DEVICE_DELETE).show();
                }

            }
        };

        addDeviceBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showProgress();

                AddDevicesParams param = new AddDevicesParams();
                // Requests one device slot for the user held in userForActions.
                param.deviceCount = 1;
                param.userEmail = NorriZoApp.app.userForActions.email ;

                CuInterface.addDevice(param, new CuResponseHandler() {
                    @Override
                    public void onReceive(Object response, boolean error) {
                        // Any other response type, including the one passed on an error, becomes
                        // null, which skips the dialog.
                        final CreateUserResponse addDeviceResponse = response instanceof CreateUserResponse ? (CreateUserResponse) response : null;

                        // getActivity returns null once the fragment is detached, and then no UI
                        // is touched.
                        if(getActivity() != null){

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if(addDeviceResponse != null) {
                                        // Only an OK status shows the registration dialog; every
                                        // other status shows nothing beyond the spinner being
                                        // cleared.
                                        if (addDeviceResponse.status == CuStatusResponse.OperationStatus.OK) {

                                            // Key, expiration and count are stored on the shared
                                            // record because sendCodeByEmail reads them back from
                                            // there.
                                            NorriZoApp.app.userForActions.key = addDeviceResponse.key;
                                            NorriZoApp.app.userForActions.expirationTime = addDeviceResponse.expirationTime;

                                            NorriZoApp.app.userForActions.devicesPerKey = addDeviceResponse.count;
                                            // show registration completed dialog
                                            final AddDeviceCompleteDialog alert = new AddDeviceCompleteDialog(getActivity());
                                            alert.registrationCodeTextView.setText(addDeviceResponse.key);
                                            Log.d("UserLogCreateQR", "run: ");
                                            QRCodeWriter writer = new QRCodeWriter();
                                            try {
                                                // The QR text is the email captured in
                                                // qrCodeDataEmail, a space, then the key, encoded
                                                // into a 512 by 512 matrix.
                                                BitMatrix bitMatrix = writer.encode(qrCodeDataEmail+ addDeviceResponse.key, BarcodeFormat.QR_CODE, 512, 512);
                                                int width = bitMatrix.getWidth();
                                                int height = bitMatrix.getHeight();
                                                // Each matrix cell becomes one pixel, black when set
                                                // and white otherwise; RGB_565 is enough for two
                                                // colours.
                                                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                                for (int x = 0; x < width; x++) {
                                                    for (int y = 0; y < height; y++) {
                                                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                                    }
                                                }
                                                alert.registrationCodeQR.setImageBitmap(bmp);
                                            } catch (WriterException e) {
                                                e.printStackTrace();
                                            }




                                            alert.sendButton.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                    sendCodeByEmail();
                                                    alert.cancel();
                                                }
                                            });


                                            alert.doneButton.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                    alert.cancel();
                                                }
                                            });
                                            alert.show();
                                        }
                                        else if (addDeviceResponse.status == CuStatusResponse.OperationStatus.PermissionError) {
                                            // no action for this status
                                        }
                                        else if (addDeviceResponse.status == CuStatusResponse.OperationStatus.UserNotFound) {
                                            // no action for this status
                                        }
                                    }
                                }
                            });
                        }

                        // Runs whether or not the response was usable, and outside the posted
                        // Runnable.
                        hideProgress();

                    }
                });
            }
        });


        return currentView;
    }

    /**
     * Builds the registration email from the values stored after a successful add and hands an
     * ACTION_SEND intent to the application's startActivityIntent.
     */
    private void sendCodeByEmail() {



        final String authenticationCode = NorriZoApp.app.userForActions.key;
        final int authCounter =  NorriZoApp.app.userForActions.devicesPerKey;
        final String date = StringTools.getDate(NorriZoApp.app.userForActions.expirationTime, "Y-m-d");
        final String time = StringTools.getTime(NorriZoApp.app.userForActions.expirationTime, "H:m");
        final String userEmail = NorriZoApp.app.userForActions.email;

        // Argument order must match the placeholders in Globals.REGISTRATION_HTML: key and mac
        // appear more than once, and the unit word is "device" only when the count is exactly 1.
        final String html = String.format(Globals.REGISTRATION_HTML,
                NorriZoApp.app.userForActions.name,
                authenticationCode,
                authCounter,
                authCounter == 1 ? "device": "devices",
                date, time,
                userEmail,
                authenticationCode,
                Globals.cuData.mac,
                userEmail,
                authenticationCode,
                Globals.cuData.mac);


        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData( Uri.parse("mailto:"));

        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{NorriZoApp.app.userForActions.email});

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "NorriZo Registration Code");
        // The HTML is converted to styled text because EXTRA_TEXT is read as text by the receiving
        // app.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

        NorriZoApp.app.startActivityIntent(getActivity(), emailIntent);
    }




    View.OnClickListener deleteListener;
    /**
     * Evaluated once when the fragment is constructed, so it holds the email in userForActions at
     * that moment rather than when the QR code is drawn.
     */
    private final String qrCodeDataEmail = NorriZoApp.app.userForActions.email + " ";


}
