/*
 * Collects what indirectly drives one unit: the unit itself plus every scenario whose controlled
 * items include it, and then their timers. The constructor builds that list once and getScenarios
 * returns it. getTimers expands each entry's timers in list order, and getFlatTimers turns active
 * timers into one TimerEvent per operation and day for the week view. The RxJava pipelines use no
 * schedulers, so each one fills its vector before the method returns. Timers from a scenario are
 * rewritten so they name the unit and carry the value the scenario applies to it.
 */
package com.norrizo.client.editItem.details.indirectControl;

import android.support.annotation.NonNull;

import com.vallerix.logger.OrLogger;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.CuData;
import com.norrizo.data.TimedOperation;
import com.norrizo.data.TimerEvent;
import com.norrizo.data.TimerListItem;
import com.norrizo.data.UnitItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class IndirectControlUnitItems {
    private UnitItem mUnitItem;

    /**
     * The unit first, then the matching scenarios in the order cuData.getAllScenarios yields them.
     */
    private Vector<UnitItem> mUnitItemList;

    private Vector<TimerListItem> mTimerListItems;

    private CuData mCuData;

    public IndirectControlUnitItems(final UnitItem unitItem, CuData cuData) {
        mUnitItem = unitItem;
        mCuData = cuData;

        mUnitItemList = new Vector<>();
        // The unit goes ahead of the scenarios, so its own timers come first in both timer lists.
        mUnitItemList.add(unitItem);

        Observable.from(cuData.getAllScenarios())
                .filter(new Func1<UnitItem, Boolean>() {
                    @Override
                    public Boolean call(UnitItem item) {
                        for (ControlledItemOperation eachControlledOperation : item.controlledItems) {
                            // A scenario is kept if any of its controlled items refers to this
                            // unit; one that lists the unit twice is still added once.
                            if (unitItem.unitIsTheSame(eachControlledOperation)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .subscribe(new Action1<UnitItem>() {
                    @Override
                    public void call(UnitItem item) {
                        mUnitItemList.add(item);
                    }
                });
    }

    public Vector<UnitItem> getScenarios() {
        return mUnitItemList;
    }

    public Vector<TimerListItem> getTimers() {
        // Replaced on each call, so a list returned earlier is not changed by a later call.
        mTimerListItems = new Vector<>();
        Observable.from(mUnitItemList)
                .concatMap(new Func1<UnitItem, Observable<TimerListItem>>() {
                    @Override
                    public Observable<TimerListItem> call(UnitItem item) {
                        // Entries with no timers contribute nothing, and concatMap keeps the
                        // list's order.
                        if (item.timers.size() > 0) {
                            return Observable.from(TimerListItem.getAllTimers(item));
                        }

                        return Observable.empty();
                    }
                })
                .subscribe(new Action1<TimerListItem>() {
                    @Override
                    public void call(TimerListItem timerListItem) {
                        mTimerListItems.add(timerListItem);

                    }
                });

        return mTimerListItems;
    }


    public Vector<TimerEvent> getFlatTimers() {
        final Vector<TimerEvent> mTimerEvets = new Vector<>();

        Observable.from(mUnitItemList)
                .concatMap(new Func1<UnitItem, Observable<TimerListItem>>() {
                    @Override
                    public Observable<TimerListItem> call(UnitItem item) {
                        if (item.timers.size() > 0) {
                            // Unlike getTimers, this path rewrites scenario timers to target the
                            // unit.
                            return getTimerListItemObservable(item);
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Func1<TimerListItem, Boolean>() {
                    @Override
                    public Boolean call(TimerListItem item) {
                        // Inactive timers are dropped here and never reach the week view.
                        return item.active;
                    }
                })
                .flatMap(new Func1<TimerListItem, Observable<TimerEvent>>() {
                    @Override
                    public Observable<TimerEvent> call(TimerListItem item) {
                        return Observable.from(flatOperationsToDays(item, mUnitItem.isLockScenario()));
                    }
                })
                .subscribe(new Action1<TimerEvent>() {
                    @Override
                    public void call(TimerEvent item) {
                        mTimerEvets.add(item);
                        OrLogger.debug(item.toString());
                    }
                });

        return mTimerEvets;
    }

    @NonNull
    private Observable<TimerListItem> getTimerListItemObservable(final UnitItem originalUnitItem) {
        if (originalUnitItem.isScenario()) {
            // Stays 0 when no controlled item matches this unit.
            int operation = 0;

            for (ControlledItemOperation eachControlledOperation : originalUnitItem.controlledItems) {

                if (mUnitItem.unitIsTheSame(eachControlledOperation)) {
                    operation = eachControlledOperation.operation;
                    break;
                }
            }

            final int finalOp = operation;
            return Observable.from(TimerListItem.getAllTimers(originalUnitItem))
                    .map(new Func1<TimerListItem, TimerListItem>() {
                        @Override
                        public TimerListItem call(TimerListItem item) {
                            // The emitted item is changed in place, so the timer names the unit
                            // instead of the scenario.
                            item.unitId = mUnitItem.unitId;
                            item.type =  mUnitItem.type;

                            // Group scenarios keep their operation values untouched.
                            if (!originalUnitItem.isGroupScenario()) {
                                if (originalUnitItem.isLockScenario()) {
                                    // Lock scenarios shift values by 101, so 0 becomes 101 and 100
                                    // becomes 201, which the week view titles and colours
                                    // separately; only the first operation is shifted, plus the
                                    // second when there are exactly two.
                                    item.operations.get(0).value += 101;
                                    if (item.operations.size() == 2) {
                                        item.operations.get(1).value += 101;
                                    }
                                } else {
                                    // Other scenarios show the operation they apply to this unit;
                                    // e.g. a scenario that sets the unit to 50 puts 50 in the
                                    // first operation.
                                    item.operations.get(0).value = finalOp;
                                }
                            }

                            return item;
                        }
                    });
        }
        // Non-scenario entries, such as the unit itself, pass through unchanged.
        return Observable.from(TimerListItem.getAllTimers(originalUnitItem));
    }

    /**
     * Produces one event per day listed by each operation; e.g. an operation at 07:30 on days 1
     * and 3 yields two events that share the timer id, each with its own clone of the timer's
     * unit.
     */
    private List<TimerEvent> flatOperationsToDays(TimerListItem timeritem, boolean isLockOperation) {
        List<TimerEvent> timerEventList = new ArrayList<>();

        for (int i = 0; i < timeritem.operations.size(); i++) {
            final TimedOperation eachOperation = timeritem.operations.elementAt(i);

            for (Integer elm : eachOperation.getDaysList()) {

                TimerEvent timerEvent = new TimerEvent();

                timerEvent.timerID = timeritem.timerId;

                timerEvent.day = elm;
                timerEvent.hour = eachOperation.hour;
                timerEvent.min  = eachOperation.min;
                timerEvent.unitItem = timeritem.unitItem.clone();
                timerEvent.value = eachOperation.value;

                timerEventList.add(timerEvent);
            }
        }

        return timerEventList;
    }
}
