package com.norrizo.client.menu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;

import java.util.ArrayList;

/**
 * The side menu of the main screen. Each entry calls the matching MenuDrawerCallbacks method of the activity.
 */
public class MenuDrawerFragment extends Fragment {

    public interface MenuDrawerCallbacks {
        void onMenuDrawerMain();

        void onMenuDrawerTimers();

        void onMenuDrawerScenarios();

        void onMenuDrawerUsers();

        void onMenuDrawerPlaces();

        void onMenuDrawerStatus();

        void onMenuDrawerSettings();

        void onMenuDrawerAbout();

        void onMenuDrawerTech();
    }

    static final int MENU_MAIN = 0;
    static final int MENU_TIMERS = 1;
    static final int MENU_SCENARIOS = 2;
    static final int MENU_USERS = 3;
    static final int MENU_PLACES = 4;
    static final int MENU_STATUS = 5;
    static final int MENU_SETTINGS = 6;
    static final int MENU_ABOUT = 7;
    static final int MENU_TECH = 8;

    private MenuDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ArrayList<Integer> mMenuItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_drawer, container, false);

        ArrayList<String> titles = new ArrayList<>();
        addMenuItem(titles, MENU_MAIN, R.string.menu_home);
        addMenuItem(titles, MENU_TIMERS, R.string.timers_list_title);
        addMenuItem(titles, MENU_SCENARIOS, R.string.scenarios_list_title);
        addMenuItem(titles, MENU_USERS, R.string.users_title);
        addMenuItem(titles, MENU_PLACES, R.string.places_title);
        addMenuItem(titles, MENU_STATUS, R.string.status_title);
        addMenuItem(titles, MENU_SETTINGS, R.string.settings_title);
        addMenuItem(titles, MENU_ABOUT, R.string.about_title);
        if (Globals.DEBUG_TECH) {
            addMenuItem(titles, MENU_TECH, R.string.tech_title);
        }

        ListView menuListView = (ListView) view.findViewById(R.id.menuListView);
        menuListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(mMenuItems.get(position));
            }
        });

        return view;
    }

    private void addMenuItem(ArrayList<String> titles, int menuItem, int titleId) {
        mMenuItems.add(menuItem);
        titles.add(getString(titleId));
    }

    private void selectItem(int menuItem) {
        if (mCallbacks == null) {
            return;
        }
        switch (menuItem) {
            case MENU_MAIN:
                mCallbacks.onMenuDrawerMain();
                break;
            case MENU_TIMERS:
                mCallbacks.onMenuDrawerTimers();
                break;
            case MENU_SCENARIOS:
                mCallbacks.onMenuDrawerScenarios();
                break;
            case MENU_USERS:
                mCallbacks.onMenuDrawerUsers();
                break;
            case MENU_PLACES:
                mCallbacks.onMenuDrawerPlaces();
                break;
            case MENU_STATUS:
                mCallbacks.onMenuDrawerStatus();
                break;
            case MENU_SETTINGS:
                mCallbacks.onMenuDrawerSettings();
                break;
            case MENU_ABOUT:
                mCallbacks.onMenuDrawerAbout();
                break;
            case MENU_TECH:
                mCallbacks.onMenuDrawerTech();
                break;
        }
    }

    /**
     * Binds the menu to the drawer of the activity.
     *
     * @param fragmentId   the id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout holding it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (MenuDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
