/*
 * Feeds a ListView with one ZoneView per zone of the current place, filtered by the current user's
 * zone permissions. The adapter works on its own cloned Vector, which copyZonesList rebuilds from
 * Globals.cuData on construction, on update and on every edit-mode change. Up and down button
 * clicks turn into a target position sent to OnMoveZoneClickListener. moveZone later swaps the two
 * entries, scrolls to them and plays a swap animation before redrawing. editedZoneIndex marks at
 * most one zone being edited, with -1 meaning none.
 */
package com.norrizo.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.cuInterface.MoveObjectParams;
import com.norrizo.client.widgets.ZoneView;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.ZonePermissionType;

import java.util.Collections;
import java.util.Vector;

public class ZonesListAdapter extends BaseAdapter implements OnMoveZoneButtonsListener {

    public boolean mEditState = false;
    /**
     * A filtered clone of the place's zones. Removing or swapping entries here leaves
     * Globals.cuData unchanged.
     */
    private Vector<NorriZoZone> zonesList;
    private OnUnitItemDropListener mOnUnitItemDropListener;
    private OnMoveZoneClickListener mOnMoveZoneClickListener;
    private Activity mActivity;
    /**
     * Index into zonesList of the zone being edited, or -1 for none. It is reset whenever edit
     * mode changes.
     */
    private int editedZoneIndex = -1;
    private ListView rootListView;

    public ZonesListAdapter(Activity activity, OnUnitItemDropListener listener, ListView rootListView,
                            OnMoveZoneClickListener onMoveZoneClickListener) {
        mActivity = activity;
        copyZonesList(Globals.cuData.place.zones);
        mOnUnitItemDropListener = listener;
        this.rootListView = rootListView;
        mOnMoveZoneClickListener = onMoveZoneClickListener;
    }

    public void copyZonesList(Vector<NorriZoZone> zones) {
        NorriZoUser currentUser = Globals.currentUser;

        // Cloning keeps the removals below from touching the caller's Vector.
        zonesList = (Vector<NorriZoZone>) zones.clone();

        // Iterates backwards so that remove(i) shifts only entries already visited.
        for (int i = zonesList.size() - 1; i >= 0; i--) {

            NorriZoZone zone = zonesList.elementAt(i);
            // Zones the user has no permission for are hidden in both modes.
            if (currentUser.getZonePermission(zone.id) == ZonePermissionType.None) {
                zonesList.remove(i);
                continue;
            }
            // In edit mode, only zones with at least Timers permission are kept. Outside edit
            // mode, the pseudo zone and zones without items are hidden.
            if (mEditState) {
                if (currentUser.getZonePermission(zone.id).ordinal() < ZonePermissionType.Timers.ordinal())
                    zonesList.remove(i);

            } else {
                // Remove PseudoZone
                if (zone.name.equals("Two Way Zone")) {
                    zonesList.remove(i);
                    continue;
                }
                // Remove zone without switches.
                if (zone.items.size() == 0)
                    zonesList.remove(i);
            }
        }

    }

    public void update(Vector<NorriZoZone> zones) {
        copyZonesList(zones);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return zonesList.size();
    }

    @Override
    public Object getItem(int position) {
        return zonesList.elementAt(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the zone's hashCode, not its position, so it stays with the zone when zones
        // are swapped.
        return zonesList.elementAt(position).hashCode();
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {

        // A new ZoneView is built on every call because the recycled view argument is ignored.
        ZoneView zoneWidget = new ZoneView(mActivity);

        // At most one row is drawn as edited: the one whose position equals editedZoneIndex.
        boolean isEditedZone = (position == editedZoneIndex);
        zoneWidget.setParams(this, zonesList.elementAt(position), mEditState, isEditedZone).setOnUnitItemDropListener(mOnUnitItemDropListener)
                .setRootListView(rootListView).setOnMoveZoneClickListener(this);

        return zoneWidget;
    }

    public void setEditState(boolean isEditEnabled) {
        mEditState = isEditEnabled;
        editedZoneIndex = -1;
        // Redraw to show/hide edit mode changes
        update(Globals.cuData.place.zones);
    }

    public int getZoneIndex(NorriZoZone zone) {
        return getZoneIndexByID(zone.id);
    }

    public int getZoneIndexByID(int zoneID) {
        for (int i = 0; i < zonesList.size(); i++) {
            if (zonesList.elementAt(i).id == zoneID)
                return i;
        }
        return -1;
    }

    public void setEditedZone(NorriZoZone zone) {
        if (zone == null) {
            editedZoneIndex = -1;
        } else {
            // Stores -1 if the zone is not in the filtered list.
            editedZoneIndex = getZoneIndex(zone);
        }
    }

    public void scrollToZone(NorriZoZone zone) {

        int zoneIndex = getZoneIndex(zone);
        final int duration = 500;
        OrLogger.debug("scrollToZone : " + zoneIndex );
        // Zones hidden by the filter give -1 and are not scrolled to.
        if (zoneIndex >= 0)
            rootListView.smoothScrollToPositionFromTop(zoneIndex, 0, duration);
    }

    public int getEditedZoneIndex() {
        return editedZoneIndex;
    }

    public void removeZone(NorriZoZone zone) {
        zonesList.remove(zone);
        notifyDataSetChanged();
    }

    public boolean getWriteState() {
        // True while a zone is marked as edited.
        return (editedZoneIndex >= 0);
    }

    @Override
    public void onClick(NorriZoZone clickedZone, boolean isUpButton) {
        int totalItems = getCount();
        int currentZoneIndex = getZoneIndex(clickedZone);
        int newPosition = 0;

        if (isUpButton) {
            // The target is clamped to the list. For example, with 3 zones, up from index 0 stays
            // at 0, down from 2 stays at 2, and down from 1 goes to 2.
            newPosition = (currentZoneIndex == 0) ? 0 : currentZoneIndex - 1;

        } else {
            newPosition = (currentZoneIndex + 1 == totalItems) ? currentZoneIndex : currentZoneIndex + 1;
        }
        OrLogger.debug("Zone Name :" + clickedZone.name + " Up ? " + isUpButton + " Current position : " + currentZoneIndex);
        // Only the listener is informed here. The list itself changes when moveZone is called with
        // the resulting MoveObjectParams.
        mOnMoveZoneClickListener.moveZone(clickedZone.id, newPosition);
    }

    public void moveZone(MoveObjectParams params) {

        final int zoneIndex = getZoneIndexByID(params.objectId);
        final int newIndex = params.position;
        // A move to the same position changes nothing, so it has no scroll or animation.
        if (zoneIndex != newIndex) {
            rootListView.post(new Runnable() {
                @Override
                public void run() {

                    // Scrolls so the upper of the two rows is at the top, then swaps the entries
                    // in the adapter's list. The swap happens before the redraw in the animation
                    // callback.
                    int firstVisiblePosition = Math.min(zoneIndex, newIndex);
                    rootListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, 250);
                    // Change positions
                    Collections.swap(zonesList, zoneIndex, newIndex);
                }
            });

            // Set Animation
            rootListView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // getChildAt counts only visible rows, so positions are made relative to the
                    // first visible one. For example, indices 4 and 3 with first visible 2 give
                    // children 1 and 2. Either view can be null if its row is off screen.
                    final int upperPosition = Math.min(zoneIndex, newIndex) - rootListView.getFirstVisiblePosition();
                    final int lowerPosition = Math.max(zoneIndex, newIndex) - rootListView.getFirstVisiblePosition();
                    final View upperView = rootListView.getChildAt(upperPosition);
                    final View lowerView = rootListView.getChildAt(lowerPosition);
                    SwapListItemsAnimation animation = new SwapListItemsAnimation(upperView, lowerView);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                            // NA
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                            // NA
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                            // Both rows are hidden before notifyDataSetChanged, so the rebuilt
                            // rows are not seen in their old places. They are shown again one UI
                            // loop pass later.
                            setViewVisability(lowerView, View.INVISIBLE);
                            setViewVisability(upperView, View.INVISIBLE);
                            rootListView.post(new Runnable() {

                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    rootListView.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Must be set in UiThread
                                            setViewVisability(lowerView, View.VISIBLE);
                                            setViewVisability(upperView, View.VISIBLE);

                                        }
                                    });
                                }
                            });
                        }
                    });

                    animation.animate();
                }
            }, 250);

        }
    }

    /**
     * Ignores a null view, which happens when a swapped row was not on screen.
     */
    void setViewVisability(View view, int visablity) {
        if (view != null)
            view.setVisibility(visablity);
    }
}
