/*
 * Registers this device with the current central unit. The user enters an email plus either a key
 * or, for a unit's first user, an admin name; these can be typed, pre-filled from the launching
 * intent's query parameters, or read from a scanned QR code. onCreateView picks a layout with or
 * without a QR reader from camera presence and permission, then wires the controls and fills in
 * the unit and Wi-Fi names. performDeviceRegistration validates the input and, on a worker thread,
 * creates a client certificate and stores it on Globals.currentCentralUnit, switches the
 * connection to HTTPS and sends the request. On failure the form is restored and an error shown;
 * on success the user info is saved, the connection switches to TCP2Way, and the activity is asked
 * to load everything from the unit. State is shared through Globals (unit, user, connection
 * manager) and through view fields that onCreateView must set before any other method runs.
 */
package com.norrizo.client.splash;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrBase64;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.users.RegisterDeviceParams;
import com.norrizo.client.cuInterface.protocol.users.RegisterDeviceResponse;
import com.norrizo.client.menu.places.PlacesFragment;
import com.norrizo.client.network.NetworkHelper;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.widgets.RobotoTextView;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.ssl.CertificateGeneratorHelper;
import com.norrizo.utils.StringTools;

/**
 * Also acts as the QR reader's listener, so a successful scan feeds straight into registration
 * through onQRCodeRead.
 */
public class RegisterDeviceFragment extends BaseSlideAnimatedFragment implements QRCodeReaderView.OnQRCodeReadListener
{
    FrameLayout progressBarContainer;
    TextView progressBarTextView;
    View progressBarView;
    TextView cuNameTextView;
    SplashWelcomeActivity splashWelcomeActivity;
    RobotoTextView regErrorTextView;
    View rootView;
    /**
     * Holds the admin name; it is shown only when the unit has no user yet, and its text is sent
     * as params.name whether shown or not.
     */
    TextView adminNameEditText;
    EditText emailEditText, passwordEditText;
    private TextView qrCodeScannerTextView;
    /**
     * Null when the no-camera layout was inflated; every method that touches it checks for null
     * first.
     */
    private QRCodeReaderView readerView;
    private Button loginButton;

    public void cameraNotFound()
    {
    }

    public void QRCodeNotFoundOnCamImage()
    {
    }

    /**
     * Posts to the root view's queue so the fade runs on the UI thread after pending layout. Both
     * directions animate alpha over 1500 ms, but hiding only fades to transparent and leaves the
     * view's visibility unchanged.
     */
    public void setContentVisible(boolean visible)
    {
        rootView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible)
                {
                    rootView.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0, 1);
                    anim.setDuration(1500);
                    anim.start();
                } else
                {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1, 0);
                    anim.setDuration(1500);
                    anim.start();
                }
            }
        });
    }

    /**
     * Posts to the UI thread through the activity, so it must be called while the fragment is
     * attached. It makes the reader visible, starts its camera and reattaches this fragment as
     * listener, undoing QRScannerOff.
     */
    private void QRScannerOn()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (readerView != null)
                {
                    readerView.setVisibility(View.VISIBLE);
                    readerView.startCamera();
                    readerView.setOnQRCodeReadListener(RegisterDeviceFragment.this);
                }
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, stops the camera and detaches the listener so no scan can
     * trigger registration while one is running.
     */
    private void QRScannerOff()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (readerView != null)
                {
                    readerView.setVisibility(View.GONE);
                    readerView.stopCamera();
                    readerView.setOnQRCodeReadListener(null);
                }
            }
        });
    }

    /**
     * Toggles the scanner once after creation, so the reader ends up in the opposite visibility to
     * the one the layout declares, with the label text matching that state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setQrCodeScannerTextViewText();
    }


    /**
     * Builds the whole screen: chooses a layout, looks up every view into the fields, installs
     * click handlers and pre-fills the form from Globals and the launching intent.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PackageManager pm = getActivity().getPackageManager();

        // Below API 23 camera permission is granted at install time, so it is treated as granted
        // without a runtime check.
        boolean isCameraPermitted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            isCameraPermitted = getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }


        // Either a back or a front camera is enough, but the reader layout is used only when
        // permission is also granted.
        if ((pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) &&
                isCameraPermitted)
        {
            rootView = inflater.inflate(R.layout.fragment_register_device, container, false);
            readerView = (QRCodeReaderView) rootView.findViewById(R.id.qrdecoderview);
        } else
        {
            // no usable camera: layout without the QR reader
            rootView = inflater.inflate(R.layout.fragment_register_device_no_cam, container, false);
        }

        hideProgress();

        ImageView logoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
        View spaceVertical = rootView.findViewById(R.id.spaceVerticalView);
        View startContainer = rootView.findViewById(R.id.startContainer);
        regErrorTextView = (RobotoTextView) rootView.findViewById(R.id.regErrorTextView);

        adminNameEditText = (TextView) rootView.findViewById(R.id.adminNameEditText);

        cuNameTextView = (TextView) rootView.findViewById(R.id.cuNameTextView);
        progressBarTextView = (TextView) rootView.findViewById(R.id.progressBarTextView);
        progressBarView = rootView.findViewById(R.id.progressBarView);
        progressBarContainer = (FrameLayout) rootView.findViewById(R.id.progressBarContainer);

        Button placesButton = (Button) rootView.findViewById(R.id.placesButton);

        qrCodeScannerTextView = (TextView) rootView.findViewById(R.id.qrCodeScanerTextView);

        // The label depends only on permission, so it can be visible on a device without a camera;
        // clicks then do nothing because readerView is null.
        qrCodeScannerTextView.setVisibility(isCameraPermitted ? View.VISIBLE : View.INVISIBLE);
        qrCodeScannerTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setQrCodeScannerTextViewText();
            }
        });

        // The tag records whether the name view shows the short form (name) or the long form (name
        // plus address); the click handler below flips between them.
        cuNameTextView.setTag("short");
        // One PlacesFragment instance is created here and reused for every click, with this class
        // set as where it should go back to.
        final PlacesFragment pf = new PlacesFragment();
        pf.setBackFragmentClass(RegisterDeviceFragment.class);
        placesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                        .replace(R.id.container, pf)
                        .commit();
            }
        });


        progressBarContainer.setVisibility(View.GONE);

        // Globals.currentCentralUnit must already be set before this fragment is created; it is
        // read here and in most handlers.
        cuNameTextView.setText(Globals.currentCentralUnit.name);
        cuNameTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("short"))
                {
                    cuNameTextView.setTag("long");
                    String text = String.format("%s\n%s", Globals.currentCentralUnit.name, Globals.currentCentralUnit.CUIP);
                    cuNameTextView.setText(text);
                } else
                {
                    cuNameTextView.setTag("short");
                    cuNameTextView.setText(Globals.currentCentralUnit.name);
                }
            }
        });

        regErrorTextView.setVisibility(View.INVISIBLE);

        final TextView wifiNameTextView = (TextView) rootView.findViewById(R.id.wifiNameTextView);

        wifiNameTextView.setText(getString(R.string.wifi_scanning));
        // onCreateView runs on the UI thread and runOnUiThread runs the action immediately in that
        // case, so the scanning placeholder is replaced synchronously here.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                wifiNameTextView.setText(NetworkHelper.getWifiName(getActivity()));
            }
        });

        // The host activity must be a SplashWelcomeActivity, otherwise this cast throws; the
        // reference is kept for logoTopY and for loading unit data after registration.
        splashWelcomeActivity = (SplashWelcomeActivity) getActivity();

        if(isAnimated)
            AnimatorHelper.animateLogo(logoImageView, spaceVertical, new View[]{startContainer}, splashWelcomeActivity.logoTopY);

        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);

        // A unit's first user has no key yet and supplies an admin name instead; later users must
        // enter the key in the password field.
        if (Globals.currentCentralUnit.isFirstUser)
        {
            passwordEditText.setVisibility(View.GONE);
            adminNameEditText.setVisibility(View.VISIBLE);
        } else
        {
            passwordEditText.setVisibility(View.VISIBLE);
            adminNameEditText.setVisibility(View.GONE);
        }

        // When launched from a link, its email and rcode query parameters pre-fill the form, with
        // rcode going into the key field; without an email both fields are cleared.
        if ((getActivity().getIntent() != null) && (getActivity().getIntent().getData() != null))
        {
            String email = getActivity().getIntent().getData().getQueryParameter("email");
            String rcode = getActivity().getIntent().getData().getQueryParameter("rcode");

            if (!StringTools.isNullOrEmpty(email))
            {
                emailEditText.setText(email);
                passwordEditText.setText(rcode);
            } else
            {
                emailEditText.setText("");
                passwordEditText.setText("");
            }
        }

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performDeviceRegistration();
            }
        });


        return rootView;
    }

    /**
     * Checks input in a fixed order (the admin name only when it is visible, then the email
     * format) and marks just the first field that fails. Only valid input starts the registration.
     */
    public void performDeviceRegistration()
    {
        if ((adminNameEditText.getVisibility() == View.VISIBLE) && (StringTools.isNullOrEmpty(adminNameEditText.getText().toString())))
        {
            adminNameEditText.setError("Wrong Name!");
        } else if (!StringTools.isValidEmail(emailEditText.getText().toString()))
        {
            emailEditText.setError("Wrong email!");
        } else
        {
            // The progress bar moves through three stages: certificate (10 s), registering (50 s),
            // connecting (10 s). These durations only set how fast the bar grows and do not act as
            // timeouts.
            showProgress();
            showRegisterProgressBar("generating certificate...", 10000);
            regErrorTextView.setVisibility(View.INVISIBLE);
            // Stopping the scanner keeps a second scan from starting another registration while
            // this one is in progress.
            QRScannerOff();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

            // Certificate generation and the network request run on a worker thread so the UI
            // thread is not blocked.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final RegisterDeviceParams params = new RegisterDeviceParams();
                    params.email = emailEditText.getText().toString();
                    params.device = StringTools.getDeviceModel();
                    params.key = passwordEditText.getText().toString();
                    params.name = adminNameEditText.getText().toString();

                    CertificateGeneratorHelper.getInstance().createClientCertificate(params.email, params.device);
                    byte[] key = CertificateGeneratorHelper.getInstance().getPrivateKeyAsByteArray();
                    byte[] val = CertificateGeneratorHelper.getInstance().getX509AsByteArray();
                    // The certificate is attached only if both the key and the X.509 bytes were
                    // produced; otherwise params.deviceCertificate stays unset and the request is
                    // still sent.
                    if((key != null) && (val != null))
                    {
                        // Both values are stored as Base64 text on the current unit, where they
                        // stay for the connection that follows.
                        Globals.currentCentralUnit.deviceCertificate = new String(OrBase64.encode(val));
                        Globals.currentCentralUnit.devicePrivateKey =  new String(OrBase64.encode(key));
                        params.deviceCertificate = Globals.currentCentralUnit.deviceCertificate;
                    }

                    // Replaces any previous current user; its role is filled in only after a
                    // successful response.
                    Globals.currentUser = new NorriZoUser();
                    Globals.currentUser.email = emailEditText.getText().toString();
                    // Registration always goes over HTTPS in internal mode; the switch to TCP2Way
                    // happens only after a successful save.
                    Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.HTTPS, CuConnectionManager.ConnectionMode.Internal);
                    showRegisterProgressBar("registering...", 50000);
                    CuInterface.registerDevice(params, new CuResponseHandler(){

                        @Override
                        public void onReceive(final Object response, final boolean failed)
                        {
                            // The activity is read once; if the fragment has been detached by the
                            // time the response arrives, the failure UI is skipped entirely.
                            final Activity act = getActivity();
                            if (failed)
                            {
                                if (act != null)
                                {
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            // The response may be null (for example when no reply
                                            // was parsed), and casting null is allowed, so the
                                            // null check below decides which message is shown.
                                            final RegisterDeviceResponse resp = (RegisterDeviceResponse) response;
                                            progressBarContainer.setVisibility(View.GONE);

                                            hideProgress();
                                            QRScannerOn();
                                            regErrorTextView.setVisibility(View.VISIBLE);

                                            // shake the input fields to signal the error
                                            AnimatorSet set = new AnimatorSet();
                                            // The password field starts 25 px left of its resting
                                            // place and the email field 25 px right; both bounce
                                            // back to their left edge together over 800 ms.
                                            ObjectAnimator bounceAnim1 = ObjectAnimator.ofFloat(passwordEditText, "x",
                                                    passwordEditText.getLeft() - 25, passwordEditText.getLeft());
                                            bounceAnim1.setInterpolator(new BounceInterpolator());
                                            bounceAnim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                            {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator valueAnimator)
                                                {
                                                }
                                            });

                                            ObjectAnimator bounceAnim2 = ObjectAnimator.ofFloat(emailEditText, "x",
                                                    emailEditText.getLeft() + 25, emailEditText.getLeft());
                                            bounceAnim2.setInterpolator(new BounceInterpolator());
                                            bounceAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                            {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator valueAnimator)
                                                {
                                                }
                                            });

                                            set.play(bounceAnim2).with(bounceAnim1);
                                            set.setDuration(800);
                                            set.start();

                                            // A null response shows msg2, KeyError shows msg1 and
                                            // EmailError shows msg3; any other status leaves
                                            // whatever text the error view already had.
                                            if (resp == null)
                                            {
                                                regErrorTextView.setText(getString(R.string.register_error_msg2));
                                            } else
                                            {
                                                if (resp.status == CuStatusResponse.OperationStatus.KeyError)
                                                {
                                                    regErrorTextView.setText(getString(R.string.register_error_msg1));
                                                } else if (resp.status == CuStatusResponse.OperationStatus.EmailError)
                                                {
                                                    regErrorTextView.setText(getString(R.string.register_error_msg3));
                                                }
                                            }
                                        }
                                    });
                                }

                            } else
                            {
                                showRegisterProgressBar("connecting...", 10000);
                                OrLogger.debug("isConnectedToCU : " + Globals.connectionManager.isConnectedToCU());
                                RegisterDeviceResponse resp = (RegisterDeviceResponse) response;
                                // The role and the unit's certificate from the response are copied
                                // into Globals before saving, so the save can include them.
                                Globals.currentUser.role = resp.role;
                                Globals.currentCentralUnit.cuCertificate = resp.cuCertificate;
                                // If saving fails, the form and scanner come back but no error
                                // text is set.
                                if (!Globals.currentCentralUnit.saveUserInfoSecured(getActivity()))
                                {
                                    hideProgress();
                                    progressBarContainer.setVisibility(View.GONE);
                                    QRScannerOn();
                                } else
                                {
                                    // Sets a boolean flag in a preferences file, written
                                    // synchronously with commit before the connection type
                                    // changes.
                                    getActivity().getSharedPreferences("com.norrizo.client.TERMS", 0).edit().putBoolean("com.norrizo.client.HIDEDEMOMODE", true).commit();
                                    Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.TCP2Way, CuConnectionManager.ConnectionMode.Internal);
                                    // The follow-up thread waits 5 s, schedules the progress bar
                                    // to hide 1 s later, then marks the unit as connected and asks
                                    // the activity to load everything. So loading starts about 5 s
                                    // after success and the bar disappears at about 6 s.
                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                // An interrupt only logs and cuts the wait short;
                                                // the steps after it still run.
                                                Thread.sleep(5000);
                                            } catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            progressBarContainer.postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Checked again because the fragment may have been
                                                    // detached during the wait.
                                                    Activity act = getActivity();
                                                    if (act != null)
                                                    {
                                                        act.runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                if (progressBarContainer != null)
                                                                    progressBarContainer.setVisibility(View.GONE);
                                                            }
                                                        });
                                                    }
                                                }
                                            }, 1000);
                                            Globals.connectionManager.SetIsConnectedToCU(true);
                                            splashWelcomeActivity.getAllFromCurrentCU();
                                        }
                                    }).start();
                                }
                            }
                        }
                    });
                }

            }).start();
        }
    }

    /**
     * Returns silently when detached. Otherwise it shows the bar with the given text and grows its
     * width from 1 px to the visible window width over duration ms; for a 1080 px frame and 10000
     * ms that is about 108 px per second. Each call starts a fresh animation from 1 px.
     */
    private void showRegisterProgressBar(final String text, final int duration)
    {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBarContainer.setVisibility(View.VISIBLE);
                progressBarTextView.setText(text);

                Rect rectangle = new Rect();
                cuNameTextView.getWindowVisibleDisplayFrame(rectangle);

                int realBarWidth = rectangle.right - rectangle.left;

                // ObjectAnimator resolves the width property to FrameLayoutHelper.setWidth and
                // getWidth by reflection, which is why the helper exposes those names.
                ObjectAnimator animator = ObjectAnimator.ofInt(
                        new FrameLayoutHelper(progressBarView),
                        "width", 1, realBarWidth);
                animator.setDuration(duration);
                animator.start();
            }
        });

    }


    /**
     * Empty results are ignored. The listener is detached before anything else so that later
     * frames of the same code cannot trigger it again, and registration starts straight away with
     * the decoded fields.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points)
    {
        if (readerView != null)
        {
            if (text == null || text.length() == 0)
            {
                return;
            }

            readerView.setOnQRCodeReadListener(null);
            readerView.setVisibility(View.INVISIBLE);
            // The reader is hidden here, but its camera is stopped only when
            // performDeviceRegistration gets past validation and calls QRScannerOff.
            qrCodeScannerTextView.setText(getResources().getString(R.string.btn_scan_qr_code));

            QRData qrData = new QRData(text);
            emailEditText.setText(qrData.getEmail());
            passwordEditText.setText(qrData.getPassword());

            RingAndVibrate();
            performDeviceRegistration();
        }
    }

    /**
     * Gives feedback for a scan. Vibration runs only if the device has a vibrator; the sound and
     * the button bounce run regardless.
     */
    public void RingAndVibrate()
    {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator())
        {
            // Vibrate twice for 400 milliseconds
            v.vibrate(new long[]{0, 400, 200, 400}, -1);
        }
        MediaPlayer mp = null;
        try
        {
            // MediaPlayer.create returns null when it fails; the next call then throws, the catch
            // logs it, and the bounce below still runs.
            mp = MediaPlayer.create(getActivity(), R.raw.beep_01);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // Each player releases itself once playback completes, because no reference to
                    // it is kept anywhere else.
                    mp.release();
                }
            });
            mp.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        new ViewBouncer(loginButton).bounce();
    }

    /**
     * Toggles the reader between visible with this fragment as listener and invisible without a
     * listener, and updates the label to match. It does not start or stop the camera.
     */
    private void setQrCodeScannerTextViewText()
    {
        if (readerView != null)
        {
            if (readerView.getVisibility() != View.VISIBLE)
            {
                readerView.setVisibility(View.VISIBLE);
                qrCodeScannerTextView.setText(getResources().getString(R.string.btn_hide_qr_code));
                readerView.setOnQRCodeReadListener(this);
            } else
            {
                readerView.setVisibility(View.INVISIBLE);
                qrCodeScannerTextView.setText(getResources().getString(R.string.btn_scan_qr_code));
                readerView.setOnQRCodeReadListener(null);
            }

            // For a first user the scanner is always forced off and the label hidden. QRScannerOff
            // is posted, so it runs after the toggle above and overrides it.
            if (Globals.currentCentralUnit.isFirstUser)
            {
                QRScannerOff();
                qrCodeScannerTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wraps a view so ObjectAnimator can animate its margins and size as int properties. The
     * margin methods need the view's layout params to be FrameLayout.LayoutParams or the cast
     * throws; width and height work with any layout params.
     */
    static public class FrameLayoutHelper
    {
        /**
         * Only the wrapped view's layout params are changed; the helper stores no other state, so
         * each getter reads the current value.
         */
        private View view;

        public FrameLayoutHelper(View view) { this.view = view; }

        private FrameLayout.LayoutParams getLayoutParams() {
            return (FrameLayout.LayoutParams) view.getLayoutParams();
        }

        public void setTop(int top) {
            // Each setter changes the layout params in place and calls requestLayout, so the new
            // value takes effect on the next layout pass.
            getLayoutParams().topMargin = top;
            view.requestLayout();
        }

        public int getTop() {
            return getLayoutParams().topMargin;
        }

        public void setLeft(int left) {
            getLayoutParams().leftMargin = left;
            view.requestLayout();
        }

        public int getLeft() {
            return getLayoutParams().leftMargin;
        }

        public void setRight(int right){
            getLayoutParams().rightMargin = right;
            view.requestLayout();
        }

        public int getRight(){
            return getLayoutParams().rightMargin;
        }

        public void setHeight(int height)
        {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }

        public int getHeight()
        {
            return view.getLayoutParams().height;
        }

        public void setWidth(int width)
        {
            // Setting an explicit pixel width replaces a MATCH_PARENT or WRAP_CONTENT value, so
            // after an animation the view keeps a fixed width.
            view.getLayoutParams().width = width;
            view.requestLayout();
        }

        public int getWidth()
        {
            return view.getLayoutParams().width;
        }
    }

    // QR payload format: "<email> <password>"
    class QRData
    {
        private String password;
        private String email;

        /**
         * Splits at the first space only, so "abc xyz w" gives the email abc and the password "xyz
         * w". If there is no space, or the space is the first character, both fields are empty and
         * the email check then rejects the input.
         */
        public QRData(String qrData)
        {
            int index = qrData.indexOf(' ');
            if(index > 0)
            {
                email = qrData.substring(0, index);
                password = qrData.substring(index + 1);
            }
            else
            {
                email = "";
                password = "";
            }
        }

        public String getEmail()
        {
            return email;
        }

        public String getPassword()
        {
            return password;
        }


    }

}
