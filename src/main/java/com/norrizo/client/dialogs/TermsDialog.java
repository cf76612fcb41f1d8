/*
 * Shows the terms text in an ObservableWebView inside a non-cancelable dialog. The agree button
 * container becomes visible once the text is scrolled near its end, or already fits the view. A
 * loading message is shown first, then the HTML asset named by a string resource is read and
 * loaded on the UI thread. Tapped links open through an ACTION_VIEW intent instead of inside the
 * view. The Back key cancels the dialog and finishes the owning activity.
 */
package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.widgets.ObservableWebView;
import com.norrizo.utils.Tools;

public class TermsDialog extends Dialog {

    public Button agreeButton;
    Activity mainActivity;

    public TermsDialog(Activity activity) {
        super(activity, R.style.communicationLossDialog);
        setContentView(R.layout.dialog_terms);
        mainActivity = activity;
        // Touches outside the dialog cannot close it; Back is handled separately in onKeyDown.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.activityOwner = (Activity) activity;

        // NOTE. Linked text
        final ObservableWebView termsTextView = findViewById(R.id.termsTextView);
        termsTextView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                NorriZoApp.app.startActivityIntent(mainActivity, browserIntent);
                return true;
            }
        });

        final LinearLayout agreeButtonContainer = (LinearLayout) findViewById(R.id.agreeButtonContainer);

        agreeButton = findViewById(R.id.agreeButton);
        agreeButton.setEnabled(true);

        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                termsTextView.loadData(mainActivity.getString(R.string.user_agreement_loading), "text/html; charset=UTF-8",
                        "UTF-8");
                termsTextView.requestLayout();
            }
        });

        // The background thread only posts the work back with runOnUiThread, so the asset is read
        // and loaded on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tnc = mainActivity.getString(R.string.user_agreement_short);

                        // Shown as HTML if opening or reading the asset throws.
                        String tncContent = "Error! Terms did not found.";
                        try {
                            // The asset file name comes from the user_agreement_short string
                            // resource.
                            tncContent = Tools.getStringFromStream(mainActivity.getAssets().open(tnc));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        termsTextView.loadData(tncContent, "text/html; charset=UTF-8", "UTF-8");
                        termsTextView.requestLayout();

                        // After two seconds, if the content exceeds the view's height by less than
                        // 50 (e.g. 1000 vs 980), no scrolling is needed and the container is
                        // shown.
                        termsTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ((termsTextView.getContentHeight() - termsTextView.getHeight()) < 50) {
                                    agreeButtonContainer.setVisibility(View.VISIBLE);

                                    agreeButton.setEnabled(true);
                                }
                            }
                        }, 2000);

                        termsTextView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                            public void onScroll(int l, int t) {
                                // The remaining scroll is content height minus view height minus
                                // the top offset; e.g. 2000 - 800 - 1160 = 40, which is under 50
                                // and reveals the container. Nothing here hides it again.
                                if ((termsTextView.getContentHeight() - termsTextView.getHeight() - t) < 50) {
                                    agreeButtonContainer.setVisibility(View.VISIBLE);

                                    agreeButton.setEnabled(true);
                                }
                            }
                        });
                    }
                });
            }
        }).start();


    }

    Activity activityOwner;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After cancelling and finishing, the event still falls through to the superclass
            // handler.
            cancel();
            mainActivity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
