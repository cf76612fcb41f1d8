package com.lanviza.capture;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.lanviza.Constants;
import com.lanviza.util.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class ViewFilter {
	
	private Set hiddenViewIds;

	public ViewFilter() {
		hiddenViewIds = new HashSet();
	}
	
	/** Returns true if there are no hidden view ids. */
	public boolean isEmpty() {
		return hiddenViewIds.isEmpty();
	}
	
	/** Returns true if the given view ID should be hidden. */
	public boolean isViewIdHidden(View view) {
		return hiddenViewIds.contains(view.getId());
	}

	/** Returns true if either the given view or any ancestor of it is already hidden. */
	public boolean isViewOrAncestorHidden(View view) {
		if (hiddenViewIds.contains(view.getId())) {
			return true;
		}

		Set<ViewParent> visited = new HashSet<ViewParent>(16);
		ViewParent parent = view.getParent();
		while (parent != null) {
			visited.add(parent);
			if (parent instanceof View) {
				View v = (View)parent;
				if (hiddenViewIds.contains(v.getId())) {
					return true;
				}
			}

			parent = parent.getParent();
			if (visited.contains(parent)) {
				// Cycle in the view hierarchy
				break;
			}
		}

		return false;
	}
	
	/** Does ensure the given view's ID should be hidden. */
	public void hideView(View view) {
		if (view == null) {
			Log.d(Constants.TAG, "View is null. Cannot hide null views.");
			return;
		}
		if (view.getId() == View.NO_ID) {
			view.setId(ViewUtils.generateViewId());
		}
		this.addHiddenViewId(view.getId());
	}

	/** Manually adds a view id to be hidden. */
	public void addHiddenViewId(Integer viewId) {
		this.hiddenViewIds.add(viewId);
	}

	/** Returns the set of hidden view IDs. */
	public Set getHiddenViewIds() {
		return hiddenViewIds;
	}
}
