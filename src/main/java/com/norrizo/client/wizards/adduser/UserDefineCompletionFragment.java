/*
 * Shows the last step of the add-user wizard from the draft user in NorriZoApp.app.userForActions,
 * whose key and expirationTime the role step filled in from the create-user response. It displays
 * the user's name, email, role and registration code, plus a QR image of the email and key. A
 * status panel slides in and later slides out on its own. The send button builds an HTML
 * registration message from the same user and hands it to an email app, while the close and done
 * buttons both end the wizard by finishing the host activity and starting MainActivity.
 */
package com.norrizo.client.wizards.adduser;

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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.utils.StringTools;

/**
 * A {@link Fragment} subclass.
 */
public class UserDefineCompletionFragment extends BaseWizardFragment {

    public UserDefineCompletionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_define_completion, container, false);
        super.init(false, false);
        titleTextView.setText(getString(R.string.new_user_setup));
        final Button doneButton = ((Button) rootView.findViewById(R.id.doneButton));
        final Button sendCodeButton = ((Button) rootView.findViewById(R.id.sendCodeButton));

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCodeByEmail();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWizard();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWizard();
            }
        });

        TextView registrationCodeTextView = (TextView) rootView.findViewById(R.id.registrationCodeTextView);
        TextView userNameTextView = (TextView) rootView.findViewById(R.id.userNameTextView);
        TextView userEmailTextView = (TextView) rootView.findViewById(R.id.userEmailTextView);
        TextView userRoleTextView = (TextView) rootView.findViewById(R.id.userRoleTextView);
        TextView userMessageTextView = (TextView) rootView.findViewById(R.id.userMessageTextView);
        ImageView imageViewRegCode = (ImageView) rootView.findViewById(R.id.registrationCodeQR);
        String[] userRoles = getResources().getStringArray(R.array.user_roles);
        userNameTextView.setText(NorriZoApp.app.userForActions.name);
        userEmailTextView.setText(NorriZoApp.app.userForActions.email);
        // The string array is indexed by the enum's ordinal, so R.array.user_roles must list its
        // labels in the same order as the Role constants are declared; an array shorter than the
        // enum throws ArrayIndexOutOfBoundsException.
        userRoleTextView.setText(userRoles[NorriZoApp.app.userForActions.role.ordinal()]);
        registrationCodeTextView.setText(NorriZoApp.app.userForActions.key);

        Log.d("UserLogCreateQR", "run: ");
        QRCodeWriter qWriter = new QRCodeWriter();

        try {

            String qrCode = NorriZoApp.app.userForActions.email + " " + NorriZoApp.app.userForActions.key;
            // 512 by 512 is only the requested size; the real matrix size is read back below
            // rather than assumed.
            BitMatrix bitMatrix = qWriter.encode(qrCode, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each set module becomes a black pixel and each clear one a white pixel;
                    // RGB_565 is enough because no transparency is needed.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            imageViewRegCode.setImageBitmap(bmp);

        } catch (WriterException e) {
            // If encoding fails, the image view is left without a bitmap and the rest of the
            // screen is still set up.
            e.printStackTrace();
        }

        userMessageTextView.setText(getActivity().getString(R.string.send_code_expiration_desc));

        final LinearLayout statusPanel = (LinearLayout) rootView.findViewById(R.id.statusPanel);
        // The first animation slides the status panel down from 50 pixels above its place, over
        // one second.
        final TranslateAnimation animate = new TranslateAnimation(0, 0, -50, 0);
        animate.setDuration(1000);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This starts only after the first slide ends, so getHeight() is read once layout
                // has measured the panel; the panel then waits three seconds and slides up by its
                // full height over one second.
                final TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -statusPanel.getHeight());
                animate.setDuration(1000);
                animate.setStartOffset(3000);
                animate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A TranslateAnimation moves only the drawing, so without hiding the view
                        // here the panel would jump back into place when the animation ends.
                        statusPanel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                statusPanel.startAnimation(animate);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        statusPanel.startAnimation(animate);
        return rootView;
    }

    /**
     * Runs only while attached, since getActivity() is null after detachment; it finishes the
     * wizard activity with a fade and starts MainActivity from it.
     */
    private void finishWizard() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            NorriZoApp.app.startActivityIntent(getActivity(), intent);
        }
    }

    private void sendCodeByEmail() {
        String regCode = NorriZoApp.app.userForActions.key;
        int userTimeout = NorriZoApp.app.userForActions.devicesPerKey;
        // Date and time both come from the same expirationTime, which the role step copied from
        // the create-user response; the patterns are passed to StringTools as they stand.
        String strDate = StringTools.getDate(NorriZoApp.app.userForActions.expirationTime, "Y-m-d");
        String strTime = StringTools.getTime(NorriZoApp.app.userForActions.expirationTime, "H:m");
        String userEmail = NorriZoApp.app.userForActions.email;
        // The argument order must match the placeholders in Globals.REGISTRATION_HTML: name, code,
        // devicesPerKey followed by the word "device", date, time, then email, code and the unit
        // mac, and that last group repeated once more.
        String msg = String.format(Globals.REGISTRATION_HTML,
                NorriZoApp.app.userForActions.name,
                regCode,
                userTimeout,
                "device",
                strDate,
                strTime,
                userEmail,
                regCode,
                Globals.cuData.mac,
                userEmail,
                regCode,
                Globals.cuData.mac);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/html");
        // EXTRA_EMAIL takes an array of recipients; here it holds only the new user's address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { NorriZoApp.app.userForActions.email });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "NorriZo Registration Code");
        // The HTML is converted to styled text, so mail apps that read EXTRA_TEXT get the
        // formatting rather than raw tags.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
        NorriZoApp.app.startActivityIntent(getActivity(), emailIntent);
    }
}
