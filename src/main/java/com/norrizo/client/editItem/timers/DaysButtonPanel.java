/*
 * Manages eight toggle buttons, seven days plus a holiday button at index 7, as a bit mask in
 * which button i stands for bit 1 << i. Build it from an activity or a view, then call init once
 * to attach the listeners and preselect days from a mask. A tap toggles one button and a long
 * press rewrites the whole selection. Both notify the optional parent listener.
 * getSelectedDaysMask and getSelectedDays read the selection back.
 */
package com.norrizo.client.editItem.timers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.norrizo.client.R;

import java.util.ArrayList;
import java.util.List;

public class DaysButtonPanel {

	private Button[] mDaysButton = new Button[8];
	/**
	 * Optional. The activity constructor leaves it null, so the listeners check it before calling.
	 */
	View.OnClickListener updateParentClickListener;
	private boolean holidaySupport;
	/**
	 * 255 sets bits 0 to 7, which is all days plus holiday. 127 sets bits 0 to 6, which leaves out
	 * the holiday bit.
	 */
	private static final int FULL_MASK = 255;
	private static final int NO_HOLIDAY_FULL_MASK = 127;

	private View.OnClickListener daysOnClickListener = v -> {
		v.setSelected(!v.isSelected());
		if (updateParentClickListener != null){
			updateParentClickListener.onClick(v);
		}
	};

	// Long press selects only the pressed day, or all other days if it was already selected
	private View.OnLongClickListener dayOnLongClickListener = v -> {
		boolean oldValue = v.isSelected();

		for (Button button : mDaysButton){
			// If the pressed button was off, it alone ends up selected. If it was on, it turns off
			// and the other seven turn on.
			button.setSelected((button == v) != oldValue);
		}

		// Without this line, the "all other days" case would also select the holiday button.
		if (!holidaySupport) {
			mDaysButton[7].setSelected(false);
		}

		if (updateParentClickListener != null) {
			updateParentClickListener.onClick(v);
		}

		// Returning true consumes the long press, so no click toggle follows it.
		return true;
	};

	public DaysButtonPanel(Activity activity) {
		mDaysButton[0] = activity.findViewById(R.id.day0);
		mDaysButton[1] = activity.findViewById(R.id.day1);
		mDaysButton[2] = activity.findViewById(R.id.day2);
		mDaysButton[3] = activity.findViewById(R.id.day3);
		mDaysButton[4] = activity.findViewById(R.id.day4);
		mDaysButton[5] = activity.findViewById(R.id.day5);
		mDaysButton[6] = activity.findViewById(R.id.day6);
		mDaysButton[7] = activity.findViewById(R.id.dayH);
	}

	public DaysButtonPanel(View view, View.OnClickListener updateParentClickListener){
		mDaysButton[0] = view.findViewById(R.id.day0);
		mDaysButton[1] = view.findViewById(R.id.day1);
		mDaysButton[2] = view.findViewById(R.id.day2);
		mDaysButton[3] = view.findViewById(R.id.day3);
		mDaysButton[4] = view.findViewById(R.id.day4);
		mDaysButton[5] = view.findViewById(R.id.day5);
		mDaysButton[6] = view.findViewById(R.id.day6);
		mDaysButton[7] = view.findViewById(R.id.dayH);

		this.updateParentClickListener = updateParentClickListener;
	}

	public void init(boolean holidaySupport, boolean setAllSelected) {
		// Example: setAllSelected true with holidaySupport false gives mask 127, so every weekday
		// is selected but the holiday is not.
		init(holidaySupport, setAllSelected ? (holidaySupport ? FULL_MASK : NO_HOLIDAY_FULL_MASK) : 0);
	}

	public void init(boolean holidaySupport, int selectedDaysMask) {
		initBase(holidaySupport);
		selectDaysByMask(selectedDaysMask);
	}

	private void initBase(boolean holidaySupport) {
		if (holidaySupport) {
			// Only ever shows the holiday button; this method never hides it.
			mDaysButton[7].setVisibility(View.VISIBLE);
		}

		this.holidaySupport = holidaySupport;

		for (int i = 0; i < 8; i++) {
			// The buttons do not react to taps until init has attached these listeners.
			mDaysButton[i].setOnClickListener(daysOnClickListener);
			mDaysButton[i].setOnLongClickListener(dayOnLongClickListener);
		}
	}

	public void selectSingleDay(int day) {
		// day is 1-based: 1 maps to index 0 and 8 to the holiday button. Values outside 1 to 8
		// overflow the array.
		mDaysButton[day - 1].setSelected(true);
	}

	/**
	 * Only adds to the selection; buttons that are already selected stay selected. Example: mask 5
	 * selects buttons 0 and 2.
	 */
	private void selectDaysByMask(int daysMask) {
		for (int i = 0; i < 8; i++) {
			if ((daysMask & (1 << i)) != 0) {
				mDaysButton[i].setSelected(true);
			}
		}
	}

	/**
	 * Returns single-bit values, not indices. For example, buttons 0 and 3 give [1, 8].
	 */
	public List<Integer> getSelectedDays() {
		List<Integer> selectedDays = new ArrayList<>();

		for (int i = 0; i < 8; i++) {
			if (mDaysButton[i].isSelected())
				selectedDays.add(1 << i);
		}

		return selectedDays;
	}

	public int getSelectedDaysMask() {
		int selectedDaysMask = 0;
		for (int i = 0; i < 8; i++) {
			if (mDaysButton[i].isSelected())
				selectedDaysMask += (1 << i);
		}
		return selectedDaysMask;
	}
}
