package com.norrizo.client.menu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.editItem.EditItemActivity;
import com.norrizo.client.widgets.SwitchViewForList;
import com.norrizo.data.UnitItem;

import java.util.Vector;

/**
 * List of scenarios (all the home's, or those that control one unit). A tap opens the scenario's
 * item screen, read-only when the list is not in edit mode.
 */
public class ScenariosListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Vector<UnitItem> mScenariosList = new Vector<UnitItem>();
    private ScenariosListAdapter mScenariosListAdapter;
    private boolean editMode = true;

    public static ScenariosListFragment newInstance() {
        return new ScenariosListFragment();
    }

    public ScenariosListFragment setmScenariosList(Vector<UnitItem> scenariosList) {
        mScenariosList = scenariosList;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getBoolean(EditItemActivity.EDIT_MODE, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenarios_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        mScenariosListAdapter = new ScenariosListAdapter();
        listView.setAdapter(mScenariosListAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    public void refreshList(Vector<UnitItem> scenariosList) {
        mScenariosList = scenariosList;
        if (mScenariosListAdapter != null) {
            mScenariosListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NorriZoApp.app.switchForAction = mScenariosList.get(position);
        Intent intent = new Intent(getActivity(), EditItemActivity.class);
        intent.putExtra(EditItemActivity.EDIT_MODE, editMode);
        NorriZoApp.app.startActivityIntent(getActivity(), intent);
    }

    private class ScenariosListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mScenariosList.size();
        }

        @Override
        public Object getItem(int position) {
            return mScenariosList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwitchViewForList switchView = (SwitchViewForList) convertView;
            if (switchView == null) {
                switchView = new SwitchViewForList(getActivity());
            }
            switchView.setItem(mScenariosList.get(position));
            return switchView;
        }
    }
}
