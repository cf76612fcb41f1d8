/*
 * Numeric keypad for entering a timer value. init inflates the keyboard layout into this frame,
 * creates the TimerCounterItem that holds the digits, and routes every key to onClick. Enabled
 * clicks push digits, clear or delete in that item, and redraw its timer string in black when
 * valid or red when not. Each click then reports validity and seconds to the OnChangedListener.
 * Keys do nothing until setEnableState(true).
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.R;

public class KeyboardView extends FrameLayout implements View.OnClickListener {
    private TimerCounterItem timerCounterItem;
    private TimerCounterItem maxTimerCounterItem;
    private EditText mTimerStringField;
    /**
     * Result of the last edit; setValue always resets it to true.
     */
    private boolean valid;
    private OnChangedListener onChangedListener;
    private LinearLayout maximumValueLabel;
    private TextView maximumValueTextView;

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private KeyboardView setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public void setOnDataChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    private void init() {
        inflate(getContext(), R.layout.keyboard, this);
        timerCounterItem = new TimerCounterItem("000000");
        maxTimerCounterItem = new TimerCounterItem("000000");
        initViews();
    }

    private void initViews() {
        mTimerStringField = $(R.id.timer_string_field);
        mTimerStringField.setText(timerCounterItem.getTimerString());

        $(R.id.t9_key_0).setOnClickListener(this);
        $(R.id.t9_key_1).setOnClickListener(this);
        $(R.id.t9_key_2).setOnClickListener(this);
        $(R.id.t9_key_3).setOnClickListener(this);
        $(R.id.t9_key_4).setOnClickListener(this);
        $(R.id.t9_key_5).setOnClickListener(this);
        $(R.id.t9_key_6).setOnClickListener(this);
        $(R.id.t9_key_7).setOnClickListener(this);
        $(R.id.t9_key_8).setOnClickListener(this);
        $(R.id.t9_key_9).setOnClickListener(this);
        $(R.id.t9_key_clear).setOnClickListener(this);
        $(R.id.t9_key_backspace).setOnClickListener(this);

        maximumValueLabel = $(R.id.max_value_label);
        maximumValueTextView = $(R.id.maximum_value);
    }
    private boolean mEnableState = false;

    @Override
    public void onClick(View v) {

        // Keys have their own click listeners, so setClickable on the frame alone would not stop
        // them; this flag does.
        if (!mEnableState) {
            return;
        }
        // Digit keys are recognised by their tag rather than their id, and the button's label text
        // is the digit pushed.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            setValid(timerCounterItem.pushDigit(((TextView) v).getText()));
            mTimerStringField.setTextColor(valid ? Color.BLACK : Color.RED);
            mTimerStringField.setText(timerCounterItem.getTimerString());
        } else {
            switch (v.getId()) {
                case R.id.t9_key_clear:
                    setValue(0);
                    break;
                case R.id.t9_key_backspace:
                    setValid(timerCounterItem.deleteChar());
                    mTimerStringField.setTextColor(valid ? Color.BLACK : Color.RED);
                    mTimerStringField.setText(timerCounterItem.getTimerString());
                    break;
            }
        }
        // Runs after every enabled click, including ids matched by neither branch. The listener
        // must be set before the keypad is enabled, since it is called without a null check.
        onChangedListener.onChanged(valid, timerCounterItem.getTimeInSeconds());
    }

    public String getInputText() {
        return mTimerStringField.getText().toString();
    }

    public int getTimerInSeconds() {
        return timerCounterItem.getTimeInSeconds();
    }

    /**
     * Replaces the value and marks it valid without notifying the listener.
     */
    public void setValue(int value) {
        timerCounterItem.setValueInSeconds(value);
        valid = true;
        mTimerStringField.setTextColor(valid ? Color.BLACK : Color.RED);
        mTimerStringField.setText(timerCounterItem.getTimerString());
    }


    /**
     * Unchecked cast: the caller's assignment target picks T, so a view of another type fails with
     * ClassCastException at that assignment.
     */
    protected <T extends View> T $(@IdRes int id) {
        return (T) super.findViewById(id);
    }

    public void setMaxValueInSeconds(int value) {
        timerCounterItem.setMaxValueInSeconds(value);
        maximumValueTextView.setText(timerCounterItem.getTimerMaxString());
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setMaximumValueLabelVisability(int visable) {
        maximumValueLabel.setVisibility(visable);
    }

    public void setEnableState(boolean state) {
        // Disabled keypads are drawn at half opacity.
        setAlpha(state ? 1 : .5f);
        setClickable(state);
        mEnableState = state;
    }

    public interface OnChangedListener {
        void onChanged(boolean valid, int timerValue);
    }


}
