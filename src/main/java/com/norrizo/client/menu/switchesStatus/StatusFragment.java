/*
 * Shows a status screen that requests statistics through CuInterface, groups the received
 * SingleEuStatus entries by unitId into GroupedEuStatus records, and shows them in two swipeable
 * tabs: every group, and only the faulty ones. onCreateView starts the request, onReceive moves
 * the result onto the UI thread, and handleReceivedData builds the tab buttons, the selector bar,
 * the pager and its adapter. Tapping a tab button and swiping the pager both go through selectTab,
 * which keeps the button highlight, the sliding selector bar and the current page in step.
 * selectTab depends on mTabsVector, mTabSize and mViewPager, so it can only run after
 * handleReceivedData has set them.
 */
package com.norrizo.client.menu.switchesStatus;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.widgets.BarAdapter;
import com.norrizo.data.GroupedEuStatus;
import com.norrizo.data.SingleEuStatus;

import java.util.HashMap;
import java.util.Vector;

public class StatusFragment extends Fragment implements CuResponseHandler {
	protected View rootView;
	private ProgressBar mProgressBar;
	private LinearLayout mContent;
	
	private LinearLayout mTabsBar;
	private View mSelectorView;
	ViewPager mViewPager;
	/**
	 * A tab's index in this vector is also its button tag and its pager page, so the order tabs
	 * are added sets all three.
	 */
	private Vector<TabContainer> mTabsVector = new Vector<TabContainer>();
	BarAdapter tabAdapter;
	/**
	 * Width in pixels of one tab, set to the screen width divided by the tab count; the selector
	 * bar uses it for its width and its offset.
	 */
	private int mTabSize;
		
	StatusTabFragment allFragment;
	StatusTabFragment faultsFragment;
				
	public static class TabContainer {
		Fragment fragment;
		String name;
		Button button;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_status_screen, container, false);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mContent = (LinearLayout) rootView.findViewById(R.id.content);
		
		// The request answers asynchronously through onReceive, and the progress bar stays visible
		// until it does.
		CuInterface.getStatistics(this);
		return rootView;	
	}
	
	/**
	 * The progress bar is hidden in every case, but on error the content stays hidden and no tabs
	 * are built.
	 */
	public void handleReceivedData(Object response, boolean errorFlag) {
		mProgressBar.setVisibility(View.GONE);
		
		if (errorFlag) {
			return;
		}
		mContent.setVisibility(View.VISIBLE);
		SingleEuStatus[] euStatuses = (SingleEuStatus[]) response;
		Vector<GroupedEuStatus> all = new Vector<GroupedEuStatus>();
		Vector<GroupedEuStatus> faults = new Vector<GroupedEuStatus>();
		
		HashMap<Integer, GroupedEuStatus> groupedEuStatus = new HashMap<Integer, GroupedEuStatus>();
		
		// The first status for a unitId creates its group and later ones are added to it; for
		// example, unitIds 5, 5, 7 give two groups, with group 5 holding two units.
		for (SingleEuStatus euStatus : euStatuses) {
			GroupedEuStatus gEuStatus = groupedEuStatus.get(euStatus.unitId);
			
			if (gEuStatus == null) {
				gEuStatus = new GroupedEuStatus(euStatus);
			} else {
				gEuStatus.addSingleEuStatus(euStatus);
			}
			
			groupedEuStatus.put(euStatus.unitId, gEuStatus);
		}
		
		// HashMap order is not defined, so the list order need not follow the input order; a
		// faulty group goes into both lists.
		for (GroupedEuStatus euStatus : groupedEuStatus.values()) {
			if (euStatus.isFaulty())
				faults.add(euStatus);
			
			all.add(euStatus);
		}
		
		groupedEuStatus.clear();
		
		mTabsBar = (LinearLayout) rootView.findViewById(R.id.tabsBar);
		mSelectorView = rootView.findViewById(R.id.selectorView);

		allFragment = StatusTabFragment.newInstance(all);
		faultsFragment = StatusTabFragment.newInstance(faults);
		
		mTabsVector.clear();
		TabContainer tabContainer;
		tabContainer = new TabContainer();
		tabContainer.name = getString(R.string.all_tab_title);
		tabContainer.fragment = allFragment;
		mTabsVector.add(tabContainer);
		
		tabContainer = new TabContainer();
		tabContainer.name = getString(R.string.fault_tab_title);
		tabContainer.fragment = faultsFragment;
		mTabsVector.add(tabContainer);
		
		
		SparseArray<Fragment> fragmentArray = new SparseArray<Fragment>(mTabsVector.size());
		
		//get tab size
	    Point size = new Point();
	    getActivity().getWindowManager().getDefaultDisplay().getSize(size);
	    // For example, a display 1080 pixels wide with two tabs gives 540-pixel tabs, and the
	    // selector bar is 540 by 4 pixels.
	    mTabSize = size.x / mTabsVector.size();
	    mSelectorView.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, 4));
	    
	    
 	    for (int i=0 ; i < mTabsVector.size(); i++) {
	    	Button button;
	    	LinearLayout v = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.tab_button_layout, null);
			mTabsBar.addView(v);
			button = (Button) v.findViewById(R.id.tabHeaderButton);
			mTabsVector.elementAt(i).button = button;
			button.setText(mTabsVector.elementAt(i).name);
			// The tag stores the tab index so that the shared click handler can tell which button
			// was pressed.
			button.setTag(i);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					selectTab(position);
				}
			});
			
			v.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, LinearLayout.LayoutParams.WRAP_CONTENT));
			fragmentArray.append(i, mTabsVector.elementAt(i).fragment);
	    }
		
		tabAdapter = new BarAdapter(getFragmentManager(), fragmentArray);

		mViewPager = (ViewPager) rootView.findViewById(R.id.editItemPager);
		// A swipe updates the buttons and the selector bar through the same path as a tap.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		mViewPager.setAdapter(tabAdapter);
		// Starts on the first tab, which lists all groups.
		selectTab(0);
	}

	@Override
	public void onReceive(Object response, boolean errorFlag) {
		// Results that arrive after the fragment is detached are dropped, because there is no
		// activity to run them on.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleReceivedData(response, errorFlag);			
				}
			});
		}		
	}

	private void selectTab(int position) {
		animateBarSelector(position);
		for (int i = 0; i < mTabsVector.size(); i++) {
			mTabsVector.elementAt(i).button.setSelected(i == position);
		}
		mViewPager.setCurrentItem(position);
	}
		
	private void animateBarSelector(int position) {
		Rect currentTabRect = new Rect();
		mSelectorView.getGlobalVisibleRect(currentTabRect);
				
		// Target offset from the bar's layout position; tab 1 with 540-pixel tabs gives 540, and
		// tab 0 gives 0, which moves the bar back.
		int deltaX = mTabSize * position;
		
		// translationX is absolute, so the animation goes to the chosen tab from wherever the bar
		// is now.
		ObjectAnimator animation = ObjectAnimator.ofFloat(mSelectorView, "translationX", deltaX);
		animation.setDuration(200);
		animation.setupStartValues();
		animation.start();
	}

}
