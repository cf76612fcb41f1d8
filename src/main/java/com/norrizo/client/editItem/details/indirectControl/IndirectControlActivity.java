/*
 * Shows one unit's indirect controls in three swipeable tabs: scenarios, timers and a week view of
 * timer events. onCreate reads the unit from the launching intent and fetches its current copy
 * from the global data. It then has IndirectControlUnitItems gather the scenarios that control the
 * unit and their timers, which feed the three fragments. Each tab pairs a TabContainer with a
 * header button in the tabs bar and a page in the ViewPager. selectTab keeps the button state, the
 * sliding selector strip and the pager in step, whether the change comes from a tap or a swipe.
 */
package com.norrizo.client.editItem.details.indirectControl;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.menu.ScenariosListFragment;
import com.norrizo.client.menu.TimersListFragment;
import com.norrizo.client.widgets.BarAdapter;
import com.norrizo.data.TimerListItem;
import com.norrizo.data.UnitItem;

import java.util.Vector;

public class IndirectControlActivity extends NorriZoBaseActivity {
    protected TextView mTitleTextView;

    protected ImageButton mBackButton;
    protected ImageButton mCloseButton;
    private View mSelectorView;

    private LinearLayout mTabsBar;
    /**
     * Width in pixels of each tab header and of the selector strip: the screen width divided by
     * the tab count, set in onCreate before any tab is selected.
     */
    private int mTabSize;

    /**
     * Tabs in display order; a tab's index here is also its button tag, its page position and its
     * key in the fragment list.
     */
    private Vector<TabContainer> mTabsVector = new Vector<>();
    ViewPager mViewPager;
    BarAdapter tabAdapter;

    @Override
    public void handleReceivedMessage(Context mContext, Intent mIntent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_indirect_control);

        mTitleTextView = (TextView) findViewById(R.id.titleTextView);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setVisibility(View.GONE);

        mCloseButton = (ImageButton) findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        Intent thisIntent = getIntent();

        // The launching intent must carry a UnitItem under this key, or the next line fails on a
        // null reference; only its unitId and type are used, to look up the unit in
        // Globals.cuData.
        UnitItem mUnitItem = thisIntent.getParcelableExtra("endUnitExtra");
        UnitItem mainUnitItem = Globals.cuData.getUnitItem(mUnitItem.unitId, mUnitItem.type);

        mTitleTextView.setText(mainUnitItem.name + " " + getString(R.string.indirectControl));
        mTabsBar = (LinearLayout) findViewById(R.id.tabsBar);

        mSelectorView = findViewById(R.id.selectorView);

        IndirectControlUnitItems indirectUnitItems = new IndirectControlUnitItems(mainUnitItem, Globals.cuData);

        Vector<UnitItem> mScenarioList = indirectUnitItems.getScenarios();
        Vector<TimerListItem> mTimerList = indirectUnitItems.getTimers();

        Bundle mBundle = new Bundle();
        // Both list fragments get this same bundle, which turns their edit mode off.
        mBundle.putBoolean("editItemActivity Edit mode", false);

        ScenariosListFragment scenariosFrag = ScenariosListFragment.newInstance().setmScenariosList(mScenarioList);
        scenariosFrag.setArguments(mBundle);

        TimersListFragment timersFrag = TimersListFragment.newInstance().setmTimersList(mTimerList);
        timersFrag.setArguments(mBundle);

        // The week view receives only active timers, flattened into one event per day.
        IndirectWeekViewFragment mWeekView = new IndirectWeekViewFragment().setmTimerEventsList(indirectUnitItems.getFlatTimers());

        TabContainer mScenarios = new TabContainer();
        mScenarios.name = getString(R.string.scenarios_list_title);
        mScenarios.fragment = scenariosFrag;
        mTabsVector.add(mScenarios);

        TabContainer mTimers = new TabContainer();
        mTimers.name = getString(R.string.timers_list_title);
        mTimers.fragment = timersFrag;
        mTabsVector.add(mTimers);

        TabContainer mWeekViewTab = new TabContainer();
        mWeekViewTab.name = getString(R.string.timers_week_title);
        mWeekViewTab.fragment = mWeekView;
        mTabsVector.add(mWeekViewTab);

        SparseArray<Fragment> mFragmentList = new SparseArray<>(mTabsVector.size());

        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        int scrrenWidth = size.x;
        // For example, a 1080-pixel-wide screen with three tabs gives 360-pixel tabs; the selector
        // is one tab wide and 4 pixels tall.
        mTabSize = scrrenWidth / mTabsVector.size();
        mSelectorView.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, 4));

        for (int i = 0; i < mTabsVector.size(); i++) {
            LinearLayout tabButtonLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_layout, null);
            mTabsBar.addView(tabButtonLayout);

            Button tabHeaderButton = (Button) tabButtonLayout.findViewById(R.id.tabHeaderButton);

            mTabsVector.elementAt(i).button = tabHeaderButton;
            tabHeaderButton.setText(mTabsVector.elementAt(i).name);

            // The tab index is stored on the button so the click listener can recover it on tap.
            tabHeaderButton.setTag(i);

            tabHeaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();
                    selectTab(index);
                }
            });

            tabButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Registers each fragment under its tab index, so page i shows tab i's fragment.
            mFragmentList.append(i, mTabsVector.elementAt(i).fragment);
        }

        tabAdapter = new BarAdapter(getFragmentManager(), mFragmentList);

        mViewPager = (ViewPager) findViewById(R.id.editItemPager);
        // Swipes also go through selectTab, so the header buttons and selector follow the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        mViewPager.setAdapter(tabAdapter);
        // Starts on the first tab so the selector and button states are set before any user input.
        selectTab(0);
    }


    /**
     * Marks only the button at index as selected, slides the selector and moves the pager; index
     * must lie within the tab vector.
     */
    private void selectTab(int index) {
        animateBarSelector(index);
        for (int i = 0; i < mTabsVector.size(); i++) {
            mTabsVector.elementAt(i).button.setSelected((i == index));
        }

        mViewPager.setCurrentItem(index);
    }


    private void animateBarSelector(int index) {
        Rect mRect = new Rect();
        mSelectorView.getGlobalVisibleRect(mRect);

        // Target offset from the bar's left edge, e.g. tab 2 at 360 pixels per tab gives 720.
        int moveTo = index * mTabSize;

        ObjectAnimator mTranslateX = ObjectAnimator.ofFloat(mSelectorView, "translationX", moveTo);
        mTranslateX.setDuration(200);
        // Takes the selector's current translation as the start value, so it slides from where it
        // is rather than from zero.
        mTranslateX.setupStartValues();
        mTranslateX.start();
    }

}
