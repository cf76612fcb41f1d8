/*
 * Draws the flattened timer events on a WeekView calendar for the current week, titled and
 * coloured by their value. The owner passes in the events with setmTimerEventsList before the view
 * is created. onCreateView turns them into WeekViewEvent entries dated in the current month and
 * year, and onMonthChange returns that list only for the matching month. Tapping an event looks up
 * the unit stored for its timer id and opens EditItemActivity on it through
 * NorriZoApp.app.switchForAction.
 */
package com.norrizo.client.editItem.details.indirectControl;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.editItem.EditItemActivity;
import com.norrizo.data.TimerEvent;
import com.norrizo.data.UnitItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import rx.Observable;
import rx.Subscriber;

public class IndirectWeekViewFragment extends Fragment implements MonthLoader.MonthChangeListener, WeekView.EventClickListener {

    private Vector<TimerEvent> mTimerEventsList;
    /**
     * Rebuilt by populateEventListPerMonth and handed unchanged to the WeekView.
     */
    private List<WeekViewEvent> events = new ArrayList<>();
    private WeekView mWeekView;
    /**
     * Sunday of the current week; it fixes the month that gets events and the date the view
     * scrolls to.
     */
    Calendar thisSunday;

    /**
     * Unit for each timer id; a later event with the same id overwrites the entry, so each timer
     * maps to the last unit stored for it.
     */
    private SparseArray<UnitItem> originalUnitItems;

    public IndirectWeekViewFragment setmTimerEventsList(Vector<TimerEvent> mTimerEventsList) {
        this.mTimerEventsList = mTimerEventsList;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_indirect_week_view, container, false);
        originalUnitItems = new SparseArray<>();

        mWeekView = (WeekView) v.findViewById(R.id.weekView);

        mWeekView.setMonthChangeListener(this);

        // Set listeners.
        mWeekView.setOnEventClickListener(this);


        mWeekView.setDayNameLength(1);


        thisSunday = Calendar.getInstance();
        thisSunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Events must exist before the view asks for them through onMonthChange.
        populateEventListPerMonth(thisSunday.get(Calendar.MONTH), thisSunday.get(Calendar.YEAR));

        mWeekView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OrLogger.debug("onGlobalLayout()");
                // Runs after every layout pass, bringing the view back to thisSunday.
                mWeekView.goToDate(thisSunday);
            }
        });

        return v;
    }

    private void populateEventListPerMonth(final int newMonth, final int newYear) {
        events.clear();
        // A null event list is treated as empty, which leaves the calendar blank.
        Observable.from(mTimerEventsList != null ? mTimerEventsList : new Vector<TimerEvent>())
                .subscribe(new Subscriber<TimerEvent>() {

                    int count = 0;

                    @Override
                    public void onCompleted() {
                        // The WeekView re-reads its events only after all of them have been added.
                        mWeekView.notifyDatasetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TimerEvent item) {
                        addSingleEvent(item);
                    }

                    private void addSingleEvent(TimerEvent event) {
                        Calendar startDate = Calendar.getInstance();
                        startDate.set(Calendar.HOUR_OF_DAY,       event.hour);
                        // TimerEvent days start at 0 while Calendar.SUNDAY is 1, so day 0 maps to
                        // Sunday; e.g. day 3 at 07:30 becomes Wednesday 07:30, ending at 08:30.
                        startDate.set(Calendar.DAY_OF_WEEK,       event.day+1);
                        startDate.set(Calendar.MINUTE,            event.min);
                        startDate.set(Calendar.MONTH,             newMonth);
                        startDate.set(Calendar.YEAR,              newYear);

                        Calendar endDate = (Calendar) startDate.clone();
                        endDate.add(Calendar.HOUR, 1);
                        // Pins the end to the same month in case the added hour crossed a month
                        // boundary.
                        endDate.set(Calendar.MONTH, newMonth);

                        originalUnitItems.put(event.timerID, event.unitItem);

                        // The event id is the timer id, so every day of one timer shares an id.
                        WeekViewEvent stigma = new WeekViewEvent(event.timerID, getEventTitle(event), startDate, endDate);
                        stigma.setColor(getColorOfEvent(event.value));

                        OrLogger.debug("From " + startDate.get(Calendar.DAY_OF_MONTH) + " Lable : " + getEventTitle(event) +
                                " Unit ID : " + event.unitItem.unitId);

                        events.add(stigma);
                    }
                });

    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        // newMonth is compared with Calendar's zero-based month plus one; any other month gets an
        // empty list, so events appear only in the current month.
        if (newMonth != thisSunday.get(Calendar.MONTH) + 1) {
            return new ArrayList<>();
        }

        return events;
    }

    /**
     * Get the title of the event.
     * @param event the timer event
     * @return the string that is should be demonstrated in the week view
     */
    protected String getEventTitle(TimerEvent event) {
        String eventName = "";

        int operation = event.value;

        // Values 0, 100, 101 and 201 get fixed titles, the last two a single symbol built from a
        // code point; any other value is titled by unit type.
        if (operation == 0)
            eventName = "Off";
        else if (operation == 100)
            eventName = "On";
        else if (operation == 101)
            eventName = new String(Character.toChars(0x01F512));

        else if (operation == 201)
            eventName = new String(Character.toChars(0x01F513));
        else {
            switch (event.unitItem.getConfiguredType()) {
                case BOILER_TIMED : {
                    // Boiler values count 3-minute steps, e.g. 10 gives 30min.
                    eventName = (operation * 3) + "min";
                    break;
                }

                case IR_DEVICE : {
                    IRDevice mIRDevice = (IRDevice)event.unitItem;
                    // The value is read as an IR command index, and the unit must be an IRDevice
                    // instance.
                    eventName = mIRDevice.getIRCommand(operation).name;
                    break;
                }

                default :
                      // For example, 40 reads as 40%.
                      eventName =  operation + "%";
            }

        }


        return eventName;
    }

    private int getColorOfEvent(int operation) {
        // Values other than 0, 100, 101 and 201 keep this default colour.
        int eventVolor = getResources().getColor(R.color.blue_03);

        if (operation == 0) {
            eventVolor = getResources().getColor(R.color.red_grey);
        } else if (operation == 100) {
            eventVolor = getResources().getColor(R.color.green);
        } else if (operation == 101) {
            eventVolor = getResources().getColor(R.color.grey_05);
        } else if (operation == 201) {
            eventVolor = getResources().getColor(R.color.grey_01);
        }

        return eventVolor;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        OrLogger.debug("On Event Clock : " + event.getId());

        OrLogger.debug("On Unit Item Click : " + event.getId());
        Intent mEditItemIntent = new Intent(getActivity(), EditItemActivity.class);

        // Hands the unit to EditItemActivity through a shared field; an id with no entry sets the
        // field to null.
        NorriZoApp.app.switchForAction = originalUnitItems.get((int)event.getId());

        mEditItemIntent.putExtra("editItemActivity Edit mode", false);

        startActivity(mEditItemIntent);
    }

}
