/*
 * Scrolls a ScrollView so that a view gaining focus moves to its top edge.
 */
package com.norrizo.client.editItem.details;

import android.view.View;
import android.widget.ScrollView;

import com.vallerix.logger.OrLogger;

public class OnFocusScrollListener implements View.OnFocusChangeListener {
    ScrollView mScrollView;
    View mView;
    public OnFocusScrollListener(View view,ScrollView scrollView){
        mScrollView = scrollView;
        mView = view;
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        // Only gaining focus triggers a scroll; losing focus does nothing.
        if(b){
            // The offset is measured when focus arrives, so layout changes during the 300 ms delay
            // are not reflected in the scroll target.
            final int locationTop = getRelativeTopFromParrent(view,mScrollView);
            OrLogger.debug("View Position :" + view.getTop()+" BaseLine : "+view.getBaseline()+" locationTop : " + locationTop);
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollTo(0,locationTop);
                }
            },300);

        }
    }
    /**
     * Sums getTop up the parent chain until reaching parentView, which must be an ancestor. For
     * example, a field at top 10 inside a layout at top 40 gives 50.
     */
    private int getRelativeTopFromParrent(View myView,View parentView) {
        if (myView.getParent() == parentView)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTopFromParrent((View) myView.getParent(),parentView);
    }

}
