/*
 * Shows a modal dialog with a transparent window background, a message and a bar that fills the
 * visible width once per step, then reports completion to its owner. showProgressDialog, on the UI
 * thread, replaces any existing instance in the static alert field, stores the step labels and
 * durations and starts step zero. Each step animates the bar's width through FrameLayoutHelper,
 * and the animation end listener advances to the next label or, after the last, cancels the dialog
 * and calls StateHandler.onActionEnd. Only the instance held in alert reacts to animation ends.
 */
package com.norrizo.client.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;

public class ProgressDialog extends Dialog implements	Animator.AnimatorListener{


	/**
	 * Exposes layout-param margins and size as int getters and setters so ObjectAnimator can
	 * animate them by property name; each setter requests a new layout. The margin accessors
	 * require the view's params to be FrameLayout.LayoutParams.
	 */
	public static class FrameLayoutHelper {

		private View v;

		public FrameLayoutHelper(View v) {
			this.v = v;
		}

		private FrameLayout.LayoutParams getLayoutParams() {
			return (FrameLayout.LayoutParams)v.getLayoutParams();
		}

		public void setTop(int top) {
			getLayoutParams().topMargin = top;
			v.requestLayout();
		}

		public int getTop() {
			return getLayoutParams().topMargin;
		}

		public void setLeft(int left) {
			getLayoutParams().leftMargin = left;
			v.requestLayout();
		}

		public int getLeft() {
			return getLayoutParams().leftMargin;
		}

		public void setRight(int right) {
			getLayoutParams().rightMargin = right;
			v.requestLayout();
		}

		public int getRight() {
			return getLayoutParams().rightMargin;
		}

		public void setHeight(int height) {
			v.getLayoutParams().height = height;
			v.requestLayout();
		}

		public int getHeight() {
			return v.getLayoutParams().height;
		}

		public void setWidth(int width) {
			v.getLayoutParams().width = width;
			v.requestLayout();
		}

		public int getWidth() {
			return v.getLayoutParams().width;
		}
	}

	/**
	 * Supplies the activity that hosts the dialog and is told when the last step has finished.
	 */
	public interface StateHandler{
		public Activity getActivity();
		public void onActionEnd();
	}


	int currentStep =  0 ;
	public TextView textMessageTextView;
	TextView progressBarTextView;
	View progressBarView;
	FrameLayout progressBarContainer;
	String progressMessages[];
	int progressDelay[];

	StateHandler activityOwner;
	
	
	/**
	 * The single current dialog; isShown is true only while it exists and is showing, so a
	 * cancelled instance left here reads as not shown.
	 */
	static ProgressDialog alert;

	public static boolean isShown(){
		return alert != null && alert.isShowing();
	}

	public ProgressDialog(StateHandler activityOwner) {
		super(activityOwner.getActivity(), R.style.communicationLossDialog);
		setContentView(R.layout.dialog_wait_progress_bar);
		Window window = this.getWindow();
		// Color 0 is fully transparent, so only the layout's own content is drawn.
		window.setBackgroundDrawable(new ColorDrawable(0));

		this.activityOwner = activityOwner;

		textMessageTextView = (TextView) findViewById(R.id.textMessageTextView);
		progressBarTextView = (TextView) findViewById(R.id.progressBarTextView);
		progressBarView = findViewById(R.id.progressBarView);
		progressBarContainer = (FrameLayout) findViewById(R.id.progressBarContainer);

		OrLogger.debug("[ProgressDialog] Constructor");
	}



	public static void showProgressDialog(final StateHandler activity,final String message,final String progressMessages[],final int progressDelay[]){
		OrLogger.debug("[ProgressDialog] showProgressDialog");

		activity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// After alert is replaced, the old dialog's running animation still ends, but
				// onAnimationEnd ignores it because it is no longer alert.
				if (alert != null){
					alert.cancel();
					alert = null;
				}

				alert = new ProgressDialog(activity);
				alert.textMessageTextView.setText(message);
				
				
				alert.defineDelaysAndMessges(progressMessages, progressDelay);
				alert.showRegisterProgressBar();

				alert.show();
			}
		});


	}


	private void defineDelaysAndMessges(String progressMessages[], int[] progressDelay){
		currentStep = 0;
		this.progressMessages = progressMessages;
		this.progressDelay = progressDelay;
	}

	/**
	 * Requires an entry in progressMessages at currentStep and at least as many entries in
	 * progressDelay as in progressMessages.
	 */
	private void showRegisterProgressBar(){
		OrLogger.debug("[ProgressDialog] showRegisterProgressBar");
		progressBarTextView.setText(progressMessages[currentStep]);
		Rect visibleFrame = new Rect();
		
		progressBarContainer.getWindowVisibleDisplayFrame(visibleFrame);
		
		int visibleWidth = visibleFrame.right - visibleFrame.left;
		
		// Grow the bar across the visible width over this step's delay (seconds)
		ObjectAnimator anim = ObjectAnimator.ofInt(new FrameLayoutHelper(this.progressBarView), "width", new int[] {1,visibleWidth});
        // Delays are whole seconds: a delay of 3 gives a 3000 ms animation from width 1 to the
        // visible frame width.
        anim.setDuration(progressDelay[currentStep] * 1000);
        anim.start();
        
        anim.addListener(this);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (alert != this) return;
		
		// The step count comes from the messages array: two messages with delays {2, 3} run 2 s
		// then 3 s, and the owner is notified after 5 s.
		if (currentStep<(progressMessages.length-1)){
			currentStep++;
			showRegisterProgressBar();
		} else {
			this.cancel();
			activityOwner.onActionEnd();
		}		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Dialog's own key handling, so the back key
		// does not cancel the dialog.
		return false;
	}
}
