/*
 * Home screen fragment that lists zones through a ZonesListAdapter and also shows a holiday
 * banner, an add button and a delayed progress animation. onCreateView wires the views. When
 * CuVersion reports RCT support, it also adds a drop listener that sends a unit's new position
 * with CuInterface.updateUnit, reloads everything with getAll and asks MainActivity to
 * refreshHome. refreshData runs on the UI thread: it cancels pending progress, feeds
 * Globals.cuData.place.zones to the adapter and re-syncs the banner. A zone move is applied to the
 * adapter at once, and the list is reloaded from the central unit only when the move request
 * reports an error.
 */
package com.norrizo.client;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.MoveObjectParams;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.cuInterface.protocol.SetHolidayParams;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.widgets.PopupHelper;
import com.norrizo.data.UnitItem;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeFragment extends BaseSlideAnimatedFragment {
    final static String TAG = "HomeFragment";
    /**
     * View whose background is an AnimationDrawable; it is null until onCreateView finds it, so
     * both progress methods return early before then.
     */
    View ProgressBar;
    private Button mTurnOffHolidayButton;
    private Button mAddButton;
    private ListView mHomeZonesListView;
    private ZonesListAdapter zonesListAdapter;
    private LinearLayout mHolidayisActiveBunner;
    /**
     * Last banner state applied; updateHolidayBarVisibility compares the cached holiday flag
     * against it, so the slide-in runs only when the state changes to active.
     */
    boolean isHolidayActive = false;

    // Shows the progress animation only if it is still pending after 3 seconds
    public void showLightProgress() {
        if (ProgressBar == null)
            return;

        // Kept in progressAnimatorRunnable so hideLightProgress can remove it; if hide arrives
        // within the 3000 ms delay, the animation never appears.
        progressAnimatorRunnable = new Runnable() {
            @Override
            public void run() {
                ProgressBar.setVisibility(View.VISIBLE);
                ((AnimationDrawable) ProgressBar.getBackground()).start();
            }
        };
        ProgressBar.postDelayed(progressAnimatorRunnable, 3000);
    }

    Runnable progressAnimatorRunnable;

    public void hideLightProgress() {
        if (ProgressBar == null)
            return;
        // Cancels a show that is still pending; if it has already run, only the posted hide below
        // stops the animation.
        if (progressAnimatorRunnable != null) {
            ProgressBar.removeCallbacks(progressAnimatorRunnable);
            progressAnimatorRunnable = null;
        }
        // Posted to the view's queue, so the hide runs on the UI thread after anything already
        // queued there.
        ProgressBar.post(new Runnable() {

            @Override
            public void run() {
                ProgressBar.setVisibility(View.INVISIBLE);
                ((AnimationDrawable) ProgressBar.getBackground()).stop();
            }
        });
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        Log.d(TAG, "onCreateView");

        mHolidayisActiveBunner = (LinearLayout) rootView.findViewById(R.id.holidayPanel);
        mTurnOffHolidayButton = (Button) rootView.findViewById(R.id.turn_off_holiday_button);
        // isHolidayActive starts false, so if a holiday is active when the view is first created,
        // the banner animates in.
        updateHolidayBarVisibility();

        mAddButton = (Button) rootView.findViewById(R.id.homeEditAdd);
        mAddButton.setOnClickListener(v -> PopupHelper.showAddSwitchPopup(HomeFragment.this.mAddButton, HomeFragment.this));

        // Stays null without RCT support, so the adapter receives a null drop listener.
        OnUnitItemDropListener onDropListener = null;
        if (CuVersion.isCuSupportRct()) {
            onDropListener = new OnUnitItemDropListener() {
                @Override
                public void onDrop(UnitItem unitItem, int newPosition) {
                    OrLogger.debug("Drop Unit : " + unitItem.name + " To Zone :" + unitItem.zoneName + " To Place : " + newPosition);
                    AddUnitParams params = new AddUnitParams(unitItem);
                    params.newPosition = newPosition;
                    // Clears the shared drag state before the update request is sent.
                    Globals.draggedItem = null;
                    // The getAll refresh runs whatever isError says, so the list is re-fetched
                    // from the central unit on both success and failure.
                    CuInterface.updateUnit(params, new CuResponseHandler() {
                        @Override
                        public void onReceive(Object response, boolean isError) {
                            CuInterface.getAll(new CuResponseHandler() {
                                @Override
                                public void onReceive(Object response, boolean isError) {
                                    // all data refreshed
                                    Activity act = getActivity();
                                    // getActivity returns null once the fragment is detached; the
                                    // refreshed data is then not shown.
                                    if (act != null)
                                        ((MainActivity) act).refreshHome();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    // A dismissed drag still reloads all data, so the list returns to the central
                    // unit's state.
                    CuInterface.getAll(new CuResponseHandler() {
                        @Override
                        public void onReceive(Object response, boolean isError) {
                            Activity act = getActivity();
                            if (act != null)
                                ((MainActivity) act).refreshHome();
                        }
                    });
                }
            };
        }

        mHomeZonesListView = (ListView) rootView
                .findViewById(R.id.homeZonesList);

        // onMoveZoneClickListener is a field set when the fragment is constructed, so it is
        // already assigned here.
        zonesListAdapter = new ZonesListAdapter(getActivity(), onDropListener, mHomeZonesListView, onMoveZoneClickListener);
        mHomeZonesListView.setAdapter(zonesListAdapter);


        // Until this assignment, showLightProgress and hideLightProgress do nothing.
        ProgressBar = rootView.findViewById(R.id.ProgressBarThumbnailLoading);

        return rootView;
    }

    private void updateHolidayBarVisibility() {
        // Reads the shared Globals.cuData; the button's click listener is reattached on every
        // call.
        boolean isActive = Globals.cuData.isHolidayActive();
        mTurnOffHolidayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOffHoliday();
            }
        });
        // Acts only on a change: false→true animates the banner in, true→false hides it, and equal
        // states leave it as it is.
        if (isActive != this.isHolidayActive) {
            if (isActive) {
                animateInHolidayPanel();
            } else {
                mHolidayisActiveBunner.setVisibility(View.GONE);
            }
        }
        isHolidayActive = isActive;
    }

    private void animateInHolidayPanel() {
        mHolidayisActiveBunner.setVisibility(View.VISIBLE);

        // Slides the banner down from 50 pixels above its place to its place over one second.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                -50,
                0);
        animate.setDuration(1000);
        mHolidayisActiveBunner.startAnimation(animate);
    }

    private void turnOffHoliday() {
        CuInterface.setHoliday(new SetHolidayParams(false), new CuResponseHandler() {
            @Override
            public void onReceive(Object response, boolean isError) {
                // On error the banner stays visible and the cached holiday flag is left unchanged.
                if (!isError) {
                    // Keeps the cached state in line with the central unit, so the next
                    // refreshData leaves the banner hidden.
                    Globals.cuData.holiday = false;
                    // The reply may come off the main thread; this Observable exists only to move
                    // the view change onto the main thread.
                    Observable.just(Integer.valueOf(1))
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    mHolidayisActiveBunner.setVisibility(View.GONE);
                                }
                            });
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // In edit mode it pauses one second on the calling thread, then reloads all data and
        // refreshes through MainActivity; otherwise it redraws from the cached data.
        if (((MainActivity) getActivity()).isEditMode()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CuInterface.getAll(new CuResponseHandler() {
                @Override
                public void onReceive(Object response, boolean isError) {
                    Activity act = getActivity();
                    if (act != null)
                        ((MainActivity) act).refreshHome();
                }
            });
        } else {
            refreshData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    /**
     * Returns early before onCreateView has built the adapter or when detached; otherwise it posts
     * the update to the UI thread, so callers on any thread can use it.
     */
    public void refreshData() {
        Log.d(TAG, "refreshData");

        if (zonesListAdapter == null) {
            return;
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Data has arrived, so any delayed progress animation is cancelled or stopped.
                    hideLightProgress();

                    zonesListAdapter.update(Globals.cuData.place.zones);

                    updateHolidayBarVisibility();
                }
            });
        }
    }

    /**
     * Applies a zone move locally first and asks the central unit to make the same move.
     */
    OnMoveZoneClickListener onMoveZoneClickListener = new OnMoveZoneClickListener() {
        @Override
        public void moveZone(int itemIndex, int offset) {
            MoveObjectParams params = new MoveObjectParams(itemIndex, offset);
            zonesListAdapter.moveZone(params);
            CuInterface.moveZone(params, new CuResponseHandler(){
                @Override
                public void onReceive(Object response, boolean isError) {
                    // On success nothing more is needed, because the adapter already shows the new
                    // order; on error a toast is shown and everything is re-fetched so the list
                    // matches the central unit.
                    if (isError) {
                        Activity act = getActivity();
                        if (act != null)
                            act.runOnUiThread(() -> Toast.makeText(act, R.string.fail_to_move_zone, Toast.LENGTH_SHORT).show());
                        CuInterface.getAll(new CuResponseHandler() {
                            @Override
                            public void onReceive(Object response, boolean isError) {
                                refreshData();
                            }
                        });
                    }
                }
            });
        }
    };

    public void setEditState(boolean isEditable) {
        // Runs before the activity check, so the add button is toggled even when the fragment is
        // detached.
        mAddButton.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        Activity act = getActivity();

        if (act == null) {
            return;
        }

        // The edit button's tag is kept matching its label, either "done" or "edit".
        if (isEditable) {
            ((MainActivity) act).buttonEdit.setText(getString(R.string.btn_done));
            ((MainActivity) act).buttonEdit.setTag("done");
        } else {

            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);

            // Leaving edit mode hides any soft keyboard still open over this view.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            ((MainActivity) act).buttonEdit.setText(getString(R.string.btn_edit));
            ((MainActivity) act).buttonEdit.setTag("edit");
        }

        zonesListAdapter.setEditState(isEditable);

        // Redraws the list so the rows pick up the new edit state.
        refreshData();
    }

    public boolean getEditState() {
        // Reads the adapter's flag directly, so it reflects the last setEditState call.
        return zonesListAdapter.mEditState;
    }
}
