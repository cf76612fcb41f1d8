/*
 * Base for fragments that move between screens by replacing whatever is in R.id.container, with
 * forward animations for forwardToFragment and back animations for backToFragment. Going back
 * creates a new instance of backFragmentClass through its public no-argument constructor, or
 * finishes the activity when no back class is set. One CustomProgressDialog per fragment is shown
 * and hidden on the UI thread.
 */
package com.norrizo.client.widgets;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.Gravity;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;

public abstract class BaseSlideAnimatedFragment extends Fragment {

    private CustomProgressDialog _progress = null;

    /**
     * Must name a class with a public no-argument constructor, because the back methods create it
     * by reflection.
     */
    protected Class<?> backFragmentClass;

    /**
     * performBack sets it on this fragment, while performBackWithoutFadeAnimation sets it to false
     * on the newly built fragment before showing it.
     */
    protected boolean isAnimated = true;

    public void setBackFragmentClass(Class<?> c) {
        this.backFragmentClass = c;
    }

    public void performBack() {
        if (this.backFragmentClass != null) {
            try {
                this.isAnimated = true;
                // A missing constructor or a failing instantiation is caught and printed, leaving
                // the current screen in place.
                Fragment prevFragment = (Fragment) this.backFragmentClass
                        .getConstructor().newInstance();

                this.backToFragment(prevFragment);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void performBackWithoutFadeAnimation() {
        if (this.backFragmentClass != null) {
            try {
                // The cast requires backFragmentClass to extend this base class; any other
                // Fragment type throws here, and the exception is caught and printed.
                BaseSlideAnimatedFragment prevFragment = (BaseSlideAnimatedFragment) this.backFragmentClass
                        .getConstructor().newInstance();
                prevFragment.isAnimated = false;
                this.backToFragment(prevFragment);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    protected void forwardToFragment(Fragment nextFragment) {
        // Nothing happens when the fragment has no manager, for example after it is detached.
        if (this.getFragmentManager() != null) {
            OrLogger.debug("[forwardToFragment] " + nextFragment.getClass().getCanonicalName());
            FragmentTransaction childTransaction = this.getFragmentManager().beginTransaction();
            childTransaction.setCustomAnimations(R.animator.forward_in, R.animator.forward_out);
            childTransaction.replace(R.id.container, nextFragment);
            childTransaction.commit();
        }
    }

    /**
     * Uses the manager passed in, such as a child fragment manager, and does no null check on it.
     */
    protected void forwardToFragment(Fragment nextFragment, FragmentManager fm)
    {
            OrLogger.debug("[forwardToFragment] " + nextFragment.getClass().getCanonicalName());
            FragmentTransaction childTransaction = fm.beginTransaction();
            childTransaction.setCustomAnimations(R.animator.forward_in, R.animator.forward_out);
            childTransaction.replace(R.id.container, nextFragment);
            childTransaction.commit();
    }

    public void backToFragment(Fragment prevFragment) {
        // Unlike forwardToFragment, this reads getFragmentManager() without a null check.
        FragmentTransaction childTransaction = getFragmentManager().beginTransaction();
        childTransaction.setCustomAnimations(R.animator.back_in, R.animator.back_out);

        childTransaction.replace(R.id.container, prevFragment);
        childTransaction.commit();
    }

    public void showProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // runOnUiThread runs hideProgress at once on the UI thread, so the old dialog
                    // is dismissed and _progress cleared before the check below.
                    hideProgress();

                    if (_progress == null) {
                        _progress = new CustomProgressDialog(getActivity(), Gravity.CENTER);
                    } else {
                        _progress.getWindow().setGravity(Gravity.CENTER);
                    }
                    _progress.show();
                    _progress.animateStart(Gravity.CENTER);
                }
            });
        }
    }

    public void hideProgress() {
        // Exceptions raised while posting are printed instead of thrown.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_progress != null) {
                            _progress.animateStop();
                            _progress.hide();
                            _progress.dismiss();
                            _progress = null;
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
