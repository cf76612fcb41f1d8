/*
 * Lets the user pick a time zone ID from TimeZone.getAvailableIDs in a list that narrows as text
 * is typed. Each edit of the filter field runs the adapter's Filter, which matches
 * case-insensitively against the full original list; publishResults then swaps in the adapter's
 * visible list. A tap reads the ID at that position from the currently visible list and hides the
 * keyboard. It then passes the ID to setSelectedTimeZoneName on the fragment, if that is a
 * NewHomeNameFragment or SettingsFragment, and dismisses the dialog.
 */
package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.client.menu.settings.SettingsFragment;
import com.norrizo.client.splash.NewHomeNameFragment;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimeZonesDialog extends Dialog {
    Dialog dialog;
    Activity activity;
    TimeZoneListAdapter adapter;
    String timeZoneName;

    public TimeZonesDialog(Activity activity, final Fragment settingsFragment) {
        super(activity, R.style.switchDialog);

        setContentView(R.layout.dialog_select_time_zone);

        activity.getResources().getDisplayMetrics();

        dialog = this;
        this.activity = activity;

        ImageButton closeButton = findViewById(R.id.close);

        EditText timeFilterEditText = (EditText) findViewById(R.id.timeFilterEditText);
        // searchTextWatcher is a field initializer, so it is already assigned when the constructor
        // body runs; it reads the adapter assigned below.
        timeFilterEditText.addTextChangedListener(searchTextWatcher);

        ListView listView = findViewById(R.id.timeZoneList);
        listView.setDividerHeight(1);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter keeps its own list of all IDs and serves rows from it, rather than using
        // ArrayAdapter's storage.
        adapter = new TimeZoneListAdapter(activity, TimeZone.getAvailableIDs());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(timeFilterEditText.getWindowToken(), 0);

                // Reads from the adapter's current, possibly filtered list, so the position
                // matches the visible row.
                timeZoneName = adapter.getArrayListString().get(position);
                // Any other fragment type receives nothing, but the dialog is still dismissed.
                if (settingsFragment instanceof NewHomeNameFragment) {
                    ((NewHomeNameFragment) settingsFragment).setSelectedTimeZoneName(timeZoneName);
                } else if (settingsFragment instanceof SettingsFragment) {
                    ((SettingsFragment) settingsFragment).setSelectedTimeZoneName(timeZoneName);
                }
                dismiss();
            }
        });
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("***", "*** Search value changed: " + s.toString());
            // Filter runs performFiltering off the UI thread and publishResults on it, so the list
            // updates asynchronously. Each call builds a new Filter.
            adapter.getFilter().filter(s.toString());
        }

    };

    private class TimeZoneListAdapter extends ArrayAdapter<String> {
        /**
         * Used both for the superclass constructor and for inflating each row.
         */
        private static final int LAYOUT_RESOURCE = R.layout.cell_table_time_zone;
        public ArrayList<String> arrayListString;
        /**
         * The full, unfiltered list; every filter pass matches against it, so deleting typed
         * characters widens the results again.
         */
        private ArrayList<String> originalArrayListString;

        public ArrayList<String> getArrayListString() {
            return this.arrayListString;
        }

        public void setArrayListString(ArrayList<String> arrayListString) {
            this.arrayListString = arrayListString;
        }

        /**
         * Points the visible list back at the original and refreshes the view.
         */
        public void reset() {
            this.arrayListString = this.originalArrayListString;
            this.notifyDataSetChanged();
        }

        public TimeZoneListAdapter(Context context, String[] array) {
            // No objects are given to ArrayAdapter, so its own storage stays empty; getCount and
            // getView read arrayListString instead.
            super(context, LAYOUT_RESOURCE);

            ArrayList<String> arrayListString = new ArrayList<String>();
            for (String str : array) {
                arrayListString.add(str);
            }

            this.arrayListString = arrayListString;
            // Both fields start as the same list; filtering only replaces arrayListString with new
            // lists and never changes the original.
            this.originalArrayListString = this.arrayListString;
        }

        @Override
        public int getCount() {
            return arrayListString.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            StatusHolder holder;
            String status;

            // Recycled rows reuse the StatusHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(LAYOUT_RESOURCE, parent, false);

                holder = new StatusHolder();
                holder.nameTextView = (TextView) row.findViewById(R.id.nameTextView);

                row.setTag(holder);
            } else {
                holder = (StatusHolder) row.getTag();
            }

            status = arrayListString.get(position);
            holder.update(status);

            return (row);
        }

        @Override
        public Filter getFilter() {
            // A new Filter instance is returned on each call.
            Filter searchFilter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {

                    // With no match, e.g. "zzz" typed after "eur", the count is 0 and the previous
                    // matches stay in arrayListString. An empty constraint matches every item,
                    // which restores the full list.
                    if (filterResults != null && filterResults.count > 0) {
                        arrayListString = (ArrayList<String>) filterResults.values;

                        setArrayListString(arrayListString);

                        notifyDataSetChanged();
                    } else {

                        notifyDataSetInvalidated();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves the count at 0, which publishResults handles as no
                    // match.
                    if (constraint != null) {
                        try {
                            ArrayList<String> arrayListString = new ArrayList<String>();
                            for (String item : originalArrayListString)
                                if (item.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    arrayListString.add(item);
                                }

                            filterResults.values = arrayListString;
                            filterResults.count = arrayListString.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return (filterResults);
                }

            };

            return (searchFilter);
        }

        private class StatusHolder {

            TextView nameTextView;

            public void update(String item) {
                nameTextView.setText(item);
            }
        }

    }
}
