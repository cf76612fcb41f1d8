/*
 * Supplies a FragmentStatePagerAdapter from a SparseArray keyed by position; the page count is the
 * array size, 0 when no array was given, and a position with no entry yields null.
 */
package com.norrizo.client.widgets;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

public class BarAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> array;

    public BarAdapter(FragmentManager fm) {
        super(fm);
    }

    public BarAdapter(FragmentManager fm, SparseArray<Fragment> array) {
        super(fm);
        this.array = array;
    }

    @Override
    public Fragment getItem(int position) {

        return getFragment(position);

    }

    @Override
    public int getCount() {

        return array == null ? 0 : array.size();

    }

    public Fragment getFragment(int index) {
        // Keys are used as given: with keys 0, 1 and 3 the count is 3, yet position 2 returns
        // null.
        if(array!=null && array.get(index) != null)
            return array.get(index);
        else
            return null;
    }
}
