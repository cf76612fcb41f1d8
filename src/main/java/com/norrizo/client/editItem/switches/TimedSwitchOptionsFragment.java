/*
 * Lets the user enter a period on a keyboard view for the timed switch in
 * NorriZoApp.app.switchForAction, then either run it once or store it as the unit's default
 * period. onCreateView wires the views and asks the control unit for the current default period
 * through CuInterface.getDefaultPeriodTimedSwitch; the reply sets the keyboard's enabled state and
 * may load a value into it. The once button sends the period as a unit operation with its two low
 * bytes swapped. The default button saves the period through setDefaultPeriodTimedSwitch after a
 * permission check. Both report back through OnOperateListener on the UI thread.
 */
package com.norrizo.client.editItem.switches;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.UserAccessManager;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.cuInterface.protocol.UnitItemValue;
import com.norrizo.client.cuInterface.protocol.UnitItemValueResponse;
import com.norrizo.client.widgets.KeyboardView;
import com.norrizo.data.UnitItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class TimedSwitchOptionsFragment extends Fragment {

    /**
     * Codes passed to OnOperateListener.onOperate to say which button's request finished.
     */
    public static final int ONCE = 0;
    public static final int SET_DEFAULT = 1;

    /**
     * Source-only marker annotation for the onOperate parameter; it has no members and nothing
     * checks it at run time.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface Operation {
    }


    TextView endUnitNotReachableLabel;
    KeyboardView timerKeybourdView;
    Button setDefaultButton;
    Button setOnceButton;
    /**
     * Read only in onCreateView, so setOnceButtonVisability must be called before the view is
     * created.
     */
    boolean onceButtonVisability = true;

    OnOperateListener mOnOperateListener = null;
    private UnitItem mUnitItem = null;

    /**
     * Held weakly so the helpers run by reply callbacks do nothing once the activity is gone.
     */
    WeakReference<Activity> weakActivity;

    public TimedSwitchOptionsFragment() {
        // Takes the unit from the app-wide switchForAction at construction, so that field must be
        // set before the fragment is created; later changes to it are not seen.
        mUnitItem = NorriZoApp.app.switchForAction;

    }


    public TimedSwitchOptionsFragment setmOnOperateListener(OnOperateListener mOnOperateListener) {
        this.mOnOperateListener = mOnOperateListener;
        return this;
    }


    public TimedSwitchOptionsFragment setOnceButtonVisability(boolean onceButtonVisability) {
        this.onceButtonVisability = onceButtonVisability;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_timed_switch_options, container, false);


        weakActivity = new WeakReference<>(getActivity());


        endUnitNotReachableLabel = (TextView) view.findViewById(R.id.end_unit_not_reachable);
        timerKeybourdView = (KeyboardView) view.findViewById(R.id.timer_keyboard);

        // The two action buttons follow the keyboard's validity and are enabled only while the
        // entered period is valid.
        timerKeybourdView.setOnDataChangedListener(new KeyboardView.OnChangedListener() {
            @Override
            public void onChanged(boolean valid, int timerValueInSeconds) {
                setOperationsButtonsEnableState(valid);
            }
        });


        // Caps the period at 7 hours (7 * 60 * 60 = 25200 seconds) and keeps input off until the
        // control unit replies.
        timerKeybourdView.setMaxValueInSeconds(7 * 60 * 60);
        timerKeybourdView.setEnableState(false);

        setOnceButton = (Button) view.findViewById(R.id.single_operation_timed_button);
        setDefaultButton = (Button) view.findViewById(R.id.set_default_timed_button);
        setOperationsButtonsEnableState(false);
        setDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving a default needs ConfigureSwitch permission; running once has no such
                // check here.
                if (!UserAccessManager.verifyRequiredPermissions(mUnitItem, UserAccessManager.UserOperation.ConfigureSwitch))
                    return;
                int timerInSeconds = timerKeybourdView.getTimerInSeconds();
                setDefaultValue(timerInSeconds);
            }
        });

        setOnceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int timerInSeconds = timerKeybourdView.getTimerInSeconds();
                operateOnce(timerInSeconds);
            }
        });
        if (!onceButtonVisability) {
            setOnceButton.setVisibility(View.GONE);
        } else {
            setOnceButton.setVisibility(View.VISIBLE);
        }


        final UnitItemValue itemValue = new UnitItemValue();

        itemValue.type = mUnitItem.type;
        itemValue.unitId = mUnitItem.unitId;

        CuInterface.getDefaultPeriodTimedSwitch(itemValue, new CuResponseHandler() {
            @Override
            public void onReceive(Object object, boolean success) {
                setTimerKeyboardViewEnable(success == false);
                if (!success) {
                    UnitItemValueResponse response = (UnitItemValueResponse) object;
                    if (response != null) {
                        updateDefaultValue(response.value);
                    }
                }

            }
        });


        return view;
    }

    private void setOperationsButtonsEnableState(boolean enable) {
        setOnceButton.setEnabled(enable);
        setDefaultButton.setEnabled(enable);
    }

    /**
     * Enables or disables the keyboard and both buttons together, and shows the not-reachable
     * label exactly when they are disabled; the work is posted to the UI thread.
     */
    private void setTimerKeyboardViewEnable(final boolean enable) {

        Activity activity = weakActivity.get();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerKeybourdView.setEnableState(enable);
                    setOperationsButtonsEnableState(enable);
                    endUnitNotReachableLabel.setVisibility(enable ? View.GONE : View.VISIBLE);
                }
            });
        }


    }

    private void updateDefaultValue(final int periodInSeconds) {

        Activity activity = weakActivity.get();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerKeybourdView.setValue(periodInSeconds);
                }
            });
        }

    }

    /**
     * Sends the period in seconds as is, unlike operateOnce, which swaps its bytes.
     */
    private void setDefaultValue(int periodInSeconds) {

        final UnitItemValue itemValue = new UnitItemValue();
        itemValue.type = mUnitItem.type;
        itemValue.unitId = mUnitItem.unitId;
        itemValue.value = periodInSeconds;

        CuInterface.setDefaultPeriodTimedSwitch(itemValue, new CuResponseHandler() {
            @Override
            public void onReceive(Object object, boolean success) {

                if (!success) {
                    updateDefaultValue(itemValue.value);
                }

                // Uses getActivity rather than the weak reference, so a detached fragment gets no
                // listener call. The listener hears SET_DEFAULT whatever the result.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnOperateListener != null) {
                            mOnOperateListener.onOperate(SET_DEFAULT);
                        }
                    }
                });
            }
        });


    }


    private void operateOnce(int periodInSeconds) {
        UnitItemOperation operation = new UnitItemOperation();
        operation.type = mUnitItem.type;
        operation.unitId = mUnitItem.unitId;
        // The period goes out with its low two bytes swapped; for example, 300 s (0x012C) is sent
        // as 0x2C01 = 11265.
        operation.newState = flipHighLowBytes(periodInSeconds);

        final UnitItemOperation fOperation = operation;

        // The listener gets ONCE whether or not the operation succeeded.
        CuInterface.performUnitOperation(fOperation, new CuResponseHandler() {
            @Override
            public void onReceive(Object object, boolean success) {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnOperateListener != null) {
                            mOnOperateListener.onOperate(ONCE);
                        }

                    }
                });
            }
        });


    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        OrLogger.debug("onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();


        OrLogger.debug("onDetach");
    }

    /**
     * Both call sites run inside runOnUiThread, so implementations are always called on the UI
     * thread.
     */
    public interface OnOperateListener {
        void onOperate(@Operation int operation);
    }


    /**
     * Keeps only bits 0-15: the low byte moves up, the high byte moves down, and higher bits are
     * dropped. For example, 25200 (0x6270) becomes 0x7062 = 28770.
     */
    private int flipHighLowBytes(int value) {
        return ((value & 0x00FF) << 8) + ((value & 0xFF00) >> 8);
    }

}
