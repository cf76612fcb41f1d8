package com.norrizo.client.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;

/**
 * Technician screen: sends a terminal command to the CU and shows its answer.
 */
public class TechFragment extends BaseSlideAnimatedFragment {

    public TechFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tech, container, false);

        final EditText terminalCommandEditText = (EditText) view.findViewById(R.id.terminalCommandEditText);
        final TextView terminalOutputTextView = (TextView) view.findViewById(R.id.terminalOutputTextView);
        Button sendCommandButton = (Button) view.findViewById(R.id.sendCommandButton);

        sendCommandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String command = terminalCommandEditText.getText().toString();
                showProgress();
                CuInterface.sendTerminalCommand(command, new CuResponseHandler() {
                    @Override
                    public void onReceive(final Object response, final boolean isError) {
                        hideProgress();
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isError && response == null) {
                                        terminalOutputTextView.setText(getString(R.string.operation_failed));
                                    } else {
                                        terminalOutputTextView.setText(String.valueOf(response));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        return view;
    }
}
