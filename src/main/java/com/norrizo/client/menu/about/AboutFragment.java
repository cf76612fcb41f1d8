package com.norrizo.client.menu.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrizo.client.BuildConfig;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.GetVersionResponse;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;

/**
 * About screen: the versions of the app, of the CU and of its access point.
 */
public class AboutFragment extends BaseSlideAnimatedFragment {

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ((TextView) view.findViewById(R.id.appVersionTextView)).setText(BuildConfig.VERSION_NAME);
        ((TextView) view.findViewById(R.id.cuVersionTextView)).setText(Globals.cuData.CUVersion);

        final TextView apVersionTextView = (TextView) view.findViewById(R.id.apVersionTextView);
        CuInterface.getAPVersion(new CuResponseHandler() {
            @Override
            public void onReceive(final Object response, final boolean isError) {
                Activity activity = getActivity();
                if (!isError && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apVersionTextView.setText(((GetVersionResponse) response).version);
                        }
                    });
                }
            }
        });

        return view;
    }
}
