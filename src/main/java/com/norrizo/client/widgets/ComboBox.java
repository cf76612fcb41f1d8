/*
 * A single-line text field with a drop-down of suggestions, inside a horizontal LinearLayout. The
 * suggestions are the names from CuData.getEditableZoneNameList(), loaded when
 * updateSuggestionSource is called. The drop-down opens when the field gains focus, and again with
 * a reloaded list whenever the field is emptied while focused. Text, color, enabled state and
 * focus listeners are passed through to the inner AutoCompleteTextView.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.CuData;

public class ComboBox extends LinearLayout {
    private AutoCompleteTextView _text = null;

    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        // Setting a listener on the inner field replaces the one from createChildControls that
        // opens the drop-down on focus.
        this._text.setOnFocusChangeListener(l);
    }

    public ComboBox(Context context) {
        super(context);

        createChildControls(context);
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        createChildControls(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super is not called, so only the inner field changes state and the container keeps its
        // own.
        if (_text != null) {
            _text.setEnabled(enabled);
        }
    }

    private void createChildControls(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this._text = new AutoCompleteTextView(context);
        this._text.setPadding(3, 0, 0, 0);
        this._text.setCursorVisible(true);
        this._text.setBackgroundResource(R.drawable.transparent_bg);
        this._text.setSingleLine();
        this._text.setTextColor(context.getResources().getColor(R.color.blue_01));
        this._text.setHintTextColor(context.getResources().getColor(R.color.grey_02));
        this._text.setHint(context.getText(R.string.location));
        this._text.setTextSize(18);
        this._text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // setRawInputType changes the type reported to the keyboard to
        // TYPE_TEXT_VARIATION_PASSWORD while leaving the key listener chosen by setInputType in
        // place.
        this._text.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this._text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Suggestions start appearing after one typed character.
        this._text.setThreshold(1);

        // limit input length
        InputFilter[] filterArray = new InputFilter[1];
        // Input is cut off at the max_chars_for_zone resource value.
        filterArray[0] = new InputFilter.LengthFilter(context.getResources().getInteger(R.integer.max_chars_for_zone));
        this._text.setFilters(filterArray);

        // Weight 1 lets the field take the row's remaining width.
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);

        this._text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // Any exception from opening the drop-down is printed so the focus change
                        // still completes.
                        _text.showDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        this.addView(_text, params1);

        _text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the field is emptied while focused: deleting the last character
                // clears the highlighted row, reloads the names and reopens the full list.
                if (_text.isFocused() && s.length() == 0) {
                    try {
                        _text.clearListSelection();
                        updateSuggestionSource();
                        _text.showDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void updateSuggestionSource() {
        // A new adapter is built on the application context at each call, so the list reflects the
        // zone names at that moment.
        this._text.setAdapter(new ArrayAdapter<String>(NorriZoApp.app.getApplicationContext(),
                R.layout.spinner_layout, CuData.getEditableZoneNameList()));
    }

    public String getText() {
        return this._text.getText().toString();
    }

    public void setText(String text) {
        this._text.setText(text);
    }

    public void setTextColor(int color) {
        this._text.setTextColor(color);
        // Both color setters clear the hint, so the location placeholder no longer shows.
        this._text.setHint("");
    }

    public void setBlueColor() {
        this._text.setTextColor(getResources().getColor(R.color.blue_01));
        this._text.setHint("");
    }
}
