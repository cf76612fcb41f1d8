/*
 * Welcome screen that SplashWelcomeActivity shows when the connected unit has no items. Its start
 * button replaces it with NewHomeNameFragment using forward animations, and it animates the logo
 * and content from the host's logoTopY.
 */
package com.norrizo.client.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrizo.client.R;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;

public class WelcomeFragment extends BaseSlideAnimatedFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        Button b = (Button) view.findViewById(R.id.startButton);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // replace swaps this fragment out of the shared container, so the host's
                // onAttachFragment then tracks NewHomeNameFragment.
                getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.forward_in, R.animator.forward_out)
                    .replace(R.id.container, new NewHomeNameFragment())
                    .commit();
            }
        });

        ImageView logoImageView = (ImageView) view.findViewById(R.id.logoImageView);
        View spaceVertical = view.findViewById(R.id.spaceVerticalView);

        LinearLayout nameContainer = (LinearLayout) view.findViewById(R.id.nameContainer);
        View startContainer = view.findViewById(R.id.startContainer);

        // The cast requires the host to be SplashWelcomeActivity, otherwise it throws
        // ClassCastException; the name and start containers are animated together with the logo.
        AnimatorHelper.animateLogo(logoImageView, spaceVertical, new View[] { nameContainer, startContainer }, ((SplashWelcomeActivity) getActivity()).logoTopY);

        return view;
    }
}
