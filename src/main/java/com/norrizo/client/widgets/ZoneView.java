/*
 * Shows one zone as a collapsible header over a grid of unit-item cells, and turns taps, long
 * presses and drags on those cells into device operations, dialogs, edit screens or moves between
 * zones. setParams must run before any listener fires, because every handler reads zone,
 * permission and zonesListAdapter, which only setParams sets. A ViewFlipper switches between a
 * normal, an edit and a rename header, chosen by the edit and write flags. During a drag, the zone
 * view and each cell share Globals.draggedItem, which holds the dragged item and the grid it last
 * left. They also share one static Handler that can move the item to the end of that grid. Items
 * are moved between the grids' lists live while the pointer hovers, and the drop listener only
 * learns the final zone name and index.
 */
package com.norrizo.client.widgets;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.OnMoveZoneButtonsListener;
import com.norrizo.client.OnUnitItemDropListener;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.UserAccessManager;
import com.norrizo.client.ZonesListAdapter;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.editItem.EditItemActivity;
import com.norrizo.client.thermostat.ThermostatButton;
import com.norrizo.data.EndUnitType.ConfiguredType;
import com.norrizo.data.EndUnitValue;
import com.norrizo.data.SingleEuStatus;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.ZonePermissionType;

import java.util.List;
import java.util.Vector;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click and long-click listener for its own grid, and as the drag listener for the
 * zone area outside the cells once setRootListView has been called.
 */
public class ZoneView extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnDragListener {

	/**
	 * These three fields are filled by setParams; until then they are null, and the click, header
	 * and drag handlers would fail.
	 */
	ZonesListAdapter zonesListAdapter;
	NorriZoZone zone;
	ZonePermissionType permission;

	private View rootView;
	private ViewFlipper zoneHeaderFlipper;
	private GridView itemsGridView;
	private ItemsListAdapter itemsListAdapter;
	private Context context;

	private boolean editFlag;
	private ZoneHeaderHolder zoneHeaderHolder;
	private EditZoneHeaderHolder editZoneHeaderHolder;
	private WriteZoneHeaderHolder writeZoneHeaderHolder;

	private RelativeLayout moveZoneLayout;
	private ImageView moveZoneUpButton;
	private ImageView moveZoneDownButton;
	private OnMoveZoneButtonsListener onMoveZoneButtonsListener;
	private OnUnitItemDropListener onUnitItemDropListener;
	private ListView rootListView;
	/**
	 * Set to this in init, so code inside onDrag can reach the zone's own fields.
	 */
	public ZoneView mThis;
	/**
	 * True when the zone's name is exactly "Two Way Zone". Drops into or out of such a zone are
	 * dismissed, and its items cannot start a drag.
	 */
	private boolean isTwoWayZone = false;

	private LinearLayout zoneContentArea;
	/**
	 * Static, so every ZoneView and cell adapter shares one pending push-to-end. An
	 * ACTION_DRAG_ENTERED in any zone or cell cancels it, whichever view posted it.
	 */
	private static Handler pushUnitToEnd = new Handler();
	private static PushUnitToEndRunnable pushUnitToEndRunnable = new PushUnitToEndRunnable();
	/**
	 * The ordinals are used as ViewFlipper child indexes, so this order must match the order of
	 * the header children in widget_zone.
	 */
	private enum HeaderTypes {
		Normal, Edit, Write
	};

	public ZoneView(Context context) {
		super(context);
		init(context);
	}

	public ZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnMoveZoneClickListener(OnMoveZoneButtonsListener onMoveZoneButtonsListener) {
		this.onMoveZoneButtonsListener = onMoveZoneButtonsListener;
	}

	/**
	 * Inflates widget_zone with this view as parent and caches its children. The grid adapter
	 * starts with an empty list until setParams supplies the zone's items.
	 */
	private void init(Context context) {
		mThis = this;
		this.context = context;
		rootView = inflate(this.context, R.layout.widget_zone, this);
		zoneHeaderFlipper = (ViewFlipper) rootView.findViewById(R.id.zoneHeaderFlipper);
		zoneHeaderHolder = new ZoneHeaderHolder((LinearLayout) rootView.findViewById(R.id.zoneHeader));
		editZoneHeaderHolder = new EditZoneHeaderHolder((LinearLayout) rootView.findViewById(R.id.zoneHeaderEdit));
		writeZoneHeaderHolder = new WriteZoneHeaderHolder((LinearLayout) rootView.findViewById(R.id.zoneHeaderWrite));
		itemsGridView = (GridView) rootView.findViewById(R.id.zoneGridView);
		itemsListAdapter = new ItemsListAdapter(context);
		itemsGridView.setAdapter(itemsListAdapter);
		itemsGridView.setOnItemClickListener(this);
		itemsGridView.setOnItemLongClickListener(this);
		moveZoneLayout = (RelativeLayout) rootView.findViewById(R.id.move_zone_layout);
		moveZoneUpButton = (ImageView) rootView.findViewById(R.id.move_zone_up_button);
		moveZoneDownButton = (ImageView) rootView.findViewById(R.id.move_zone_down_button);
		zoneContentArea = (LinearLayout) rootView.findViewById(R.id.zoneContentArea);
	}

	public ZoneView setOnUnitItemDropListener(
			OnUnitItemDropListener onUnitItemDropListener) {
		this.onUnitItemDropListener = onUnitItemDropListener;
		return this;
	}
	
	/**
	 * Registering the drag listener here is what lets drops on the zone area outside any cell
	 * reach onDrag. Without this call only the cells react. rootListView's adapter is later cast
	 * to ZonesListAdapter, so it must be one.
	 */
	public ZoneView setRootListView(ListView rootListView) {
		this.rootListView = rootListView;
		setOnDragListener(this);
		return this;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {

		// Location events arrive on every pointer move. Returning early skips the log and the
		// switch for them.
		if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION)
			return true;

		OrLogger.debug("[ZoneDrag] Zone:" + zone.name + ", Event: " + event.getAction());

		// The listener is only ever set on a ZoneView, so v is that view and its own grid is used.
		GridView itemsGridView = ((ZoneView) v).itemsGridView;
		
		switch (event.getAction()) {
		case DragEvent.ACTION_DROP:
			OrLogger.debug("Drop Frommmmmmmmmmmmmmmmmm : " + Globals.draggedItem.DraggedItem.zoneName + " TWO_WAY_ZONE_NAME ? " + Globals.draggedItem.DraggedItem.zoneName.equals("Two Way Zone"));
			// The item has already been appended to this grid's list on ACTION_DRAG_ENTERED. So
			// indexOf gives its final position, normally the last index, or -1 if it is not there.
			if (!isTwoWayZone && !Globals.draggedItem.DraggedItem.zoneName.equals("Two Way Zone")) {
				// The grid's ZONE_NAME tag was set in setParams or after a rename, and becomes the
				// item's zone before onDrop is told.
				Globals.draggedItem.DraggedItem.zoneName = itemsGridView.getTag(R.string.ZONE_NAME).toString(); // set the name to the target
																												// zone
				int dropPosition = ((ItemsListAdapter) itemsGridView.getAdapter()).itemsList.indexOf(Globals.draggedItem.DraggedItem);

				onUnitItemDropListener.onDrop(Globals.draggedItem.DraggedItem, dropPosition);
			}
			else {
				onUnitItemDropListener.onDismiss();
			}
			break;
		case DragEvent.ACTION_DRAG_ENTERED:

			// Entering the zone area cancels a pending push-to-end, so the item is not moved back
			// to the end of the grid it left.
			pushUnitToEnd.removeCallbacks(pushUnitToEndRunnable);
			ItemsListAdapter listAdapter = ((ItemsListAdapter) itemsGridView.getAdapter());
			ItemsListAdapter OriginListAdapter = ((ItemsListAdapter) Globals.draggedItem.DraggedItemOriginZone.getAdapter());

			List<UnitItem> currentZoneList = listAdapter.itemsList;
			List<UnitItem> originZoneList = OriginListAdapter.itemsList;

			// Remove-then-append moves the item to the end of this zone. When origin and target
			// are the same grid, it simply moves to the last position.
			originZoneList.remove(Globals.draggedItem.DraggedItem);
			currentZoneList.add(Globals.draggedItem.DraggedItem);

			((ZonesListAdapter) mThis.rootListView.getAdapter()).notifyDataSetChanged();
			OriginListAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();

			break;
		case DragEvent.ACTION_DRAG_EXITED:

			// Remembers this grid as the one the item left. The next ACTION_DRAG_ENTERED removes
			// it from this grid's list.
			Globals.draggedItem.DraggedItemOriginZone = itemsGridView;
			OrLogger.debug("itemsGridView MAIN: ACTION_DRAG_EXITED");
			break;
		}
		// Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
		// subscribed to the rest of the drag.
		return true;
	}

	/**
	 * Binds the view to a zone and returns this for chaining. editFlag picks the edit or write
	 * header, and writeFlag only matters when editFlag is true.
	 */
	public ZoneView setParams(ZonesListAdapter zonesListAdapter, NorriZoZone zone, boolean editFlag, boolean writeFlag) {

		float itemSize = context.getResources().getDimension(R.dimen.switch_item_size);

		isTwoWayZone  = zone.name.equals("Two Way Zone");
		this.zonesListAdapter = zonesListAdapter;
		this.zone = zone;

		// The permission is read once here and reused by every click and long click until the next
		// setParams.
		this.permission = Globals.currentUser.getZonePermission(zone.id);
		this.editFlag = editFlag;
		// The adapter keeps a reference to zone.items itself, so drag moves change the zone's item
		// vector directly.
		itemsListAdapter.update(zone.items, editFlag);

		ViewGroup.LayoutParams params = itemsGridView.getLayoutParams();
		// Sizes the grid for four cells per row: 6 items give ceil(6/4.0) = 2 rows, so a height of
		// 2 × itemSize. An empty zone gets height 0.
		params.height = (int) (Math.ceil(zone.items.size() / 4d) * itemSize);
		updateItemsGridViewVisibility();

		// The move up/down buttons appear only in edit mode, with a central unit that supports
		// moving zones, for an administrator.
		boolean visible = this.editFlag && CuVersion.isCuSupportMoveZones() && (Globals.currentUser.role == Role.Administrator);
		moveZoneLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

		// In edit mode the header depends on writeFlag; otherwise the normal header is shown and
		// refreshed.
		if (editFlag) {
			setWriteFlag(writeFlag);
			setMoveButtonsClickListeners();
		} else {
			zoneHeaderFlipper.setDisplayedChild(HeaderTypes.Normal.ordinal());
			zoneHeaderHolder.update();
		}
		
		// Drop handlers read this tag to rename a dropped item to this zone.
		itemsGridView.setTag(R.string.ZONE_NAME, zone.name);
		
		return this;
	}

	/**
	 * Attached only in edit mode, which is when the move layout can be visible.
	 */
	private void setMoveButtonsClickListeners() {
		moveZoneUpButton.setOnClickListener(onButtonUp);
		moveZoneDownButton.setOnClickListener(onButtonDown);
	}

	private void updateItemsGridViewVisibility() {
		boolean visible = (editFlag && CuVersion.isCuSupportMoveZones() && Globals.currentUser.role == Role.Administrator);

		moveZoneLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

		// A closed zone hides its whole content area. Visibility is only set when it differs, to
		// avoid needless layout passes.
		if (zone.isClosed) {
			if (zoneContentArea.getVisibility() != View.GONE)
				zoneContentArea.setVisibility(View.GONE);
		} else {
			if (zoneContentArea.getVisibility() != View.VISIBLE)
				zoneContentArea.setVisibility(View.VISIBLE);
		}
	}

	public class ItemsListAdapter extends BaseAdapter implements android.view.View.OnDragListener {

		public boolean mEditState = false;
		/**
		 * Replaced by the reference passed to update, not copied. It is read and mutated directly
		 * by the drag code in both ZoneView and this adapter.
		 */
		Vector<UnitItem> itemsList = new Vector<UnitItem>();
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public class UnitItemViewHolder {
			View rootView;
			TextView name;
			ImageView baseImage;
			ImageView iconImage;
			ImageView timersView;
			ImageView lockView;
			ImageView deleteView;

			/**
			 * type and unitId identify the item for toUnitItem. The drag code passes that lookup's
			 * result to indexOf, so it must match an entry in the grid's list.
			 */
			int type;
			int unitId;

			public UnitItem toUnitItem() {
				return Globals.getUnitItem(unitId, type);
			}
			
			public void update(UnitItem item) {
				unitId = item.unitId;
				type = item.type;

				name.setText(item.name);
				// Edit mode draws every item with the red edit base, whatever its value, and
				// highlights the cell of the item being dragged.
				if (mEditState) {
					if(item.isThermostat()) {
						new ThermostatButton().customizeButton(rootView, item, true);
					} else {
						rootView.findViewById(R.id.customContent).setVisibility(GONE);
						iconImage.setVisibility(VISIBLE);
					}
					
					baseImage.setImageResource(R.drawable.switch_edit_red);
					Bitmap bm = Globals.getImageBySwitchType(mContext, item, false);
					// When no bitmap is returned for the item, a grey base with the icon drawable
					// from iconIndex is used instead.
					if (bm != null) {
						iconImage.setImageBitmap(bm);
					} else {
						baseImage.setImageResource(R.drawable.off_grey);
						iconImage.setImageResource(Globals.getDrawableResourceID(mContext, item.iconIndex, false));
					}

					if (Globals.draggedItem != null) {
						if (Globals.draggedItem.DraggedItem == item) {
							baseImage.setBackgroundResource(R.drawable.switch_on);
						} else {
							baseImage.setBackground(null);
						}
					} else {
						baseImage.setBackground(null);
					}

				} else {
					baseImage.setBackground(null);
					deleteView.setVisibility(View.GONE);
					if(item.isThermostat()) {
						new ThermostatButton().customizeButton(rootView, item,false);
					}
					else if (item.value == 0) {
						baseImage.setImageResource(R.drawable.switch_off);
						Bitmap bm = Globals.getImageBySwitchType(mContext, item, false);
						if (bm != null) {
							iconImage.setImageBitmap(bm);
						} else {
							baseImage.setImageResource(R.drawable.off_grey);
							iconImage.setImageResource(Globals.getDrawableResourceID(mContext, item.iconIndex, false));
						}
					} else
						// If the switch value is between 100 to 256 its unreachable switch
						if ((item.value > 100) && (item.value < 256)) {
							// Checking if its OVER_VOLTAGE or OVER_HEAT
							if ((item.value <= EndUnitValue.OVER_HEAT_1.getValue()) && (item.value >= EndUnitValue.OVER_VOLTAGE.getValue())) {
								Bitmap bm = Globals.getImageBySwitchTypeUnreachable(mContext, item, true);
								baseImage.setImageResource(R.drawable.switch_red);
								iconImage.setImageBitmap(bm);
							} else { // any other unreachable state
								Bitmap bm = Globals.getImageBySwitchTypeUnreachable(mContext, item, false);
								baseImage.setImageResource(R.drawable.off_grey);
								iconImage.setImageBitmap(bm);
							}
						} else {
							if (item.getConfiguredType() == ConfiguredType.BOILER_TIMED) {
								// Each unit of value is worth 3 steps, split into quarters at 30,
								// 60 and 90. For example, value 25 gives step 75, which shows
								// boiler_on_3; value 31 gives 93, which shows boiler_on_4.
								int step = (int) (item.value * (3d));
								if (step <= 30) {
									baseImage.setImageResource(R.drawable.boiler_on_1);
								} else if (step <= 60) {
									baseImage.setImageResource(R.drawable.boiler_on_2);
								} else if (step <= 90) {
									baseImage.setImageResource(R.drawable.boiler_on_3);
								} else {
									baseImage.setImageResource(R.drawable.boiler_on_4);
								}

							}
							else {
								baseImage.setImageResource(R.drawable.switch_on);
							}

							Bitmap bm = Globals.getImageBySwitchType(mContext, item, true);
							if (bm != null) {
								iconImage.setImageBitmap(bm);
							} else {
								baseImage.setImageResource(R.drawable.off_grey);
								iconImage.setImageResource(Globals.getDrawableResourceID(mContext, item.iconIndex, false));
							}
						}
				}
				// The timer and lock badges are refreshed in both modes.
				timersView.setVisibility(item.isHaveActiveTimers() ? View.VISIBLE : View.GONE);
				lockView.setVisibility(item.locked ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Stores the given vector itself and redraws. The edit state also changes how each cell's
		 * holder draws.
		 */
		public void update(Vector<UnitItem> itemsList, boolean editing) {
			this.itemsList = itemsList;
			this.mEditState = editing;
			notifyDataSetChanged();
		}

		public ItemsListAdapter(Context context) {
			this.mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return itemsList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemsList.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0, so callers identify items by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retVal = convertView;
			UnitItemViewHolder holder;

			// New cells get this adapter as their drag listener, which is how cell-level drag
			// events reach onDrag below. Recycled cells reuse the holder in their tag.
			if (null == retVal) {
				retVal = mLayoutInflater.inflate(R.layout.unit_item_layout, null);

				holder = new UnitItemViewHolder();
				holder.rootView = retVal;
				holder.name = (TextView) retVal.findViewById(R.id.unitItemName);
				holder.baseImage = (ImageView) retVal.findViewById(R.id.unitItemValueImage);
				holder.iconImage = (ImageView) retVal.findViewById(R.id.unitItemIcon);
				holder.timersView = (ImageView) retVal.findViewById(R.id.unitItemTimer);
				holder.lockView = (ImageView) retVal.findViewById(R.id.unitItemLock);
				holder.deleteView = (ImageView) retVal.findViewById(R.id.unitItemDelete);
				retVal.setTag(holder);
				retVal.setOnDragListener(this);
			} else {
				// A recycled cell is forced visible before reuse.
				retVal.setVisibility(View.VISIBLE);
				holder = (UnitItemViewHolder) convertView.getTag();
			}

			UnitItem item = itemsList.elementAt(position);

			// A null entry leaves the cell showing whatever it last displayed.
			if (null == item) {
				return retVal;
			}

			holder.update(item);

			return retVal;
		}

		public void setEditState(boolean state) {
			mEditState = state;
			notifyDataSetChanged();
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {

			if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION)
				return true;

			int action = event.getAction();
			OrLogger.debug("[InZoneDrag] Zone:" + zone.name + ", Event: " + action);
			switch (action) {
			// Returning true for ACTION_DRAG_STARTED keeps the cell subscribed to the rest of the
			// drag.
			case DragEvent.ACTION_DRAG_STARTED:
			case DragEvent.ACTION_DRAG_ENDED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				// move the dragged item to the position of the item it entered
				pushUnitToEnd.removeCallbacks(pushUnitToEndRunnable);
				GridView itemsGridView = (GridView) v.getParent();

				ItemsListAdapter listAdapter = ((ItemsListAdapter) itemsGridView.getAdapter());
				ItemsListAdapter OriginListAdapter = ((ItemsListAdapter) Globals.draggedItem.DraggedItemOriginZone.getAdapter());

				List<UnitItem> currentZoneList = listAdapter.itemsList;
				List<UnitItem> originZoneList = OriginListAdapter.itemsList;

				// If a zone-level ACTION_DRAG_ENTERED already moved the item into this grid, the
				// origin list no longer holds it. The removal then targets this grid's list
				// instead.
				if (!originZoneList.contains(Globals.draggedItem.DraggedItem))
					originZoneList = listAdapter.itemsList;

				UnitItemViewHolder holder = (UnitItemViewHolder) v.getTag();
				// The index is taken before removal. With [A,B,C] and A entering B: index 1,
				// removal gives [B,C], insertion gives [B,A,C]. With A entering C: index 2, which
				// gives [B,C,A].
				int targetIndex = currentZoneList.indexOf(holder.toUnitItem());

				originZoneList.remove(Globals.draggedItem.DraggedItem);
				currentZoneList.add(targetIndex, Globals.draggedItem.DraggedItem);

				OriginListAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				OrLogger.debug("itemsGridViewITEM : ACTION_DRAG_ENTERED");

				// Returning false after handling the move lets the event also reach the cell's own
				// onDragEvent.
				return false;
			case DragEvent.ACTION_DROP:

				itemsGridView = (GridView) v.getParent();

				// Uses the enclosing zone's flag, the same check as the zone-level drop.
				boolean isFromTwoWayZone = isTwoWayZone;

				if (!isFromTwoWayZone && !Globals.draggedItem.DraggedItem.zoneName.equals("Two Way Zone")) {
					Globals.draggedItem.DraggedItem.zoneName = itemsGridView.getTag(R.string.ZONE_NAME).toString(); // set the name to the target
					// zone

					int dropPosition = ((ItemsListAdapter) itemsGridView.getAdapter()).itemsList.indexOf(Globals.draggedItem.DraggedItem);
					onUnitItemDropListener.onDrop(Globals.draggedItem.DraggedItem, dropPosition);
				}
				else {
					onUnitItemDropListener.onDismiss();
				}
				break;
			case DragEvent.ACTION_DRAG_EXITED:

				// After leaving a cell, the item is pushed to the end of this grid unless another
				// ACTION_DRAG_ENTERED cancels the push within 100 ms, for example when it enters a
				// neighbouring cell.
				Globals.draggedItem.DraggedItemOriginZone = (GridView) v.getParent();
				OrLogger.debug("itemsGridView ITEM : ACTION_DRAG_EXITED");
				pushUnitToEnd.postDelayed(pushUnitToEndRunnable, 100);
				return false;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Reads only Globals.draggedItem, so it can be static and shared. Remove-then-append leaves
	 * the item last in the grid it last left.
	 */
	private static class PushUnitToEndRunnable implements Runnable {
		@Override
		public void run() {
			// Move the dragged unit item to the end of its origin zone.
			OrLogger.debug("[ZoneDrag] PushUnitToEndRunnable");
			ItemsListAdapter OriginListAdapter = ((ItemsListAdapter) Globals.draggedItem.DraggedItemOriginZone.getAdapter());
			OriginListAdapter.itemsList.remove(Globals.draggedItem.DraggedItem);
			OriginListAdapter.itemsList.add(Globals.draggedItem.DraggedItem);
			OriginListAdapter.notifyDataSetChanged();
		}
	}

	private class ZoneHeaderHolder {
		LinearLayout headerLayout;
		public TextView zoneNameTextView;
		public ImageView zoneDropImageView;
		public View separatorLineView;

		public ZoneHeaderHolder(LinearLayout headerLayout) {
			this.headerLayout = headerLayout;
			this.zoneNameTextView = (TextView) headerLayout.findViewById(R.id.zoneName);
			zoneDropImageView = (ImageView) headerLayout.findViewById(R.id.zoneDropIcon);
			separatorLineView = headerLayout.findViewById(R.id.separatorLine);
			// Tapping either the arrow or the name toggles the zone open or closed.
			zoneDropImageView.setOnClickListener(onZoneDropListener);
			zoneNameTextView.setOnClickListener(onZoneDropListener);
		}

		public void update() {
			zoneNameTextView.setText(zone.name);
			if (zone.isClosed) {
				// The separator is optional in the header layouts, hence the null checks.
				if (null != separatorLineView) {
					separatorLineView.setVisibility(View.INVISIBLE);
				}
				// A closed zone shows the down arrow and hides the separator.
				zoneDropImageView.setImageResource(R.drawable.indicator_arrow_down);
			} else {
				if (null != separatorLineView) {
					separatorLineView.setVisibility(View.VISIBLE);
				}
				zoneDropImageView.setImageResource(R.drawable.indicator_arrow_up);
			}
		}
	}

	OnClickListener onZoneDropListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Toggles the zone and saves the new state in a private preferences file named from
			// the central unit's MAC address, "ZoneView" and the zone id, under the key
			// "zone.isClosed". commit writes it before returning.
			zone.isClosed = !zone.isClosed;

			String prefName = Globals.currentCentralUnit.mac + "ZoneView" + zone.id;
			SharedPreferences pref = context.getSharedPreferences(prefName, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("zone.isClosed", zone.isClosed);
			editor.commit();

			updateItemsGridViewVisibility();

			// Whichever header is showing gets refreshed so its arrow matches the new state.
			if (editFlag) {
				editZoneHeaderHolder.update();
			} else {
				zoneHeaderHolder.update();
			}
			// Emitting on a new thread and observing on the main thread delays scrollToZone until
			// after this click handler returns, as a later main-thread task.
			Observable<Integer> tmp = Observable.just(1);
			
			tmp.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
				@Override
				public void call(Integer t1) {
					zonesListAdapter.scrollToZone(zone);
				}
			});
			
		}
	};

	/**
	 * Both buttons forward this zone to the move listener; true means up, false means down.
	 */
	View.OnClickListener onButtonUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onMoveZoneButtonsListener.onClick(zone, true);
		}
	};
	View.OnClickListener onButtonDown = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onMoveZoneButtonsListener.onClick(zone, false);
		}
	};

	private void openEditItem(UnitItem unitItem) {
		// The item reaches EditItemActivity through the app-wide switchForAction field; the intent
		// itself carries no extras.
		NorriZoApp.app.switchForAction = unitItem;
		Intent intent = new Intent(context, EditItemActivity.class);
		NorriZoApp.app.startActivityIntent(context, intent);
	}

	/**
	 * Hides the soft keyboard that the rename field may have opened.
	 */
	public void removeKeyboard() {
		if (null != writeZoneHeaderHolder && null != writeZoneHeaderHolder.zoneNameEditText) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(writeZoneHeaderHolder.zoneNameEditText.getWindowToken(), 0);
		}
	}

	private class EditZoneHeaderHolder extends ZoneHeaderHolder {
		public ImageButton editZoneImageButton;
		public ImageButton deleteZoneImageButton;

		public EditZoneHeaderHolder(LinearLayout layout) {
			super(layout);
			editZoneImageButton = (ImageButton) layout.findViewById(R.id.editZoneIcon);
			deleteZoneImageButton = (ImageButton) layout.findViewById(R.id.delZoneIcon);
			editZoneImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While zonesListAdapter reports write state, the edit button is ignored.
					// Otherwise this zone becomes the edited zone and the rename header is shown.
					if (zonesListAdapter.getWriteState()) {
						return;
					}
					zonesListAdapter.setEditedZone(zone);
					setWriteFlag(true);
				}
			});

			// Only administrators see the delete button. update applies the same rule again.
			if (Globals.currentUser.role != Role.Administrator) {
				deleteZoneImageButton.setVisibility(View.GONE);
			}
			deleteZoneImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CuInterface.deleteZone(zone, new CuResponseHandler() {
						@Override
						public void onReceive(final Object response, final boolean error) {
							// The response is posted to the button's view, so the toast or the
							// zone removal runs on the UI thread.
							v.post(new Runnable() {
								@Override
								public void run() {
									if (error) {
										Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
									} else {
										zonesListAdapter.removeZone(zone);
									}
								}
							});
						}
					});
				}
			});
		}

		public void update() {
			super.update();
			// The zone named "Two Way Zone" keeps its buttons' space but shows neither edit nor
			// delete.
			if(zone.name.equals("Two Way Zone")) {
				editZoneImageButton.setVisibility(INVISIBLE);
				deleteZoneImageButton.setVisibility(INVISIBLE);
			} 
			else {
				editZoneImageButton.setVisibility(VISIBLE);
				deleteZoneImageButton.setVisibility(Globals.currentUser.role == Role.Administrator ? VISIBLE : GONE);
			}
		}
	}

	private class WriteZoneHeaderHolder {
		public LinearLayout headerLayout;
		public EditText zoneNameEditText;
		public ImageButton saveImageButton;
		public ImageButton cancelImageButton;

		public WriteZoneHeaderHolder(LinearLayout layout) {
			headerLayout = layout;
			zoneNameEditText = (EditText) layout.findViewById(R.id.zoneNameEditText);
			saveImageButton = (ImageButton) layout.findViewById(R.id.okEditZoneIcon);
			cancelImageButton = (ImageButton) layout.findViewById(R.id.cancelEditZoneIcon);

			saveImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new name is written into zone before the request, so updateZone sends
					// it.
					zone.name = zoneNameEditText.getText().toString();
					CuInterface.updateZone(zone, new CuResponseHandler() {
						@Override
						public void onReceive(final Object response, final boolean error) {
							saveImageButton.post(new Runnable() {
								@Override
								public void run() {
									if (error) {
										Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
									} else {
										InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(zoneNameEditText.getWindowToken(), 0);
										zonesListAdapter.setEditedZone(null);
										setWriteFlag(false);
										// Re-tagging the grid makes later drops rename items to
										// the zone's new name.
										itemsGridView.setTag(R.string.ZONE_NAME, zone.name); // a unit dropped here goes to the new name
									}
								}
							});
						}
					});
				}
			});

			cancelImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(zoneNameEditText.getWindowToken(), 0);
					zonesListAdapter.setEditedZone(null);
					setWriteFlag(false);
				}
			});
		}

		public void update() {
			// Fills the field with the current name, selects all of it, focuses it, asks the
			// keyboard to show and scrolls the list so the zone is in view.
			zoneNameEditText.setText(zone.name);
			zoneNameEditText.setFocusable(true);
			zoneNameEditText.setFocusableInTouchMode(true);
			zoneNameEditText.requestFocus();
			zoneNameEditText.setSelection(0, zoneNameEditText.getText().length());

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(zoneNameEditText, InputMethodManager.SHOW_IMPLICIT);
			zonesListAdapter.scrollToZone(zone);
			
		}
	}

	/**
	 * true shows the rename header and fills it; false returns to the edit header, never to the
	 * normal one.
	 */
	private void setWriteFlag(boolean flag) {
		if (flag) {
			zoneHeaderFlipper.setDisplayedChild(HeaderTypes.Write.ordinal());
			writeZoneHeaderHolder.update();
		} else {
			zoneHeaderFlipper.setDisplayedChild(HeaderTypes.Edit.ordinal());
			editZoneHeaderHolder.update();
		}
	}

	// OnItemClickListener Implementation

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			Log.d("comm","onItemClick");
			// Taps need Operate permission for this zone, and are ignored while zonesListAdapter
			// reports write state.
			if (!UserAccessManager.verifyRequiredPermissions(permission, ZonePermissionType.Operate)) {
				return;
			}

			if (zonesListAdapter.getWriteState()) {
				return;
			}

			UnitItem unitItem = (UnitItem) itemsListAdapter.getItem(position);

			// In edit mode a tap opens the item editor instead of operating the unit.
			if (itemsListAdapter.mEditState) {
				openEditItem(unitItem);
				return;
			}

			final UnitItem item = unitItem;

			final UnitItemOperation operation = new UnitItemOperation();
			operation.unitId = item.unitId;
			operation.type = item.type;

			ConfiguredType configuredType = item.getConfiguredType();
			switch (configuredType) {
			case SWITCH:
			case TWO_WAY:
			case TIMED_SWITCH:
			case LOCK_SCENARIO:
				// Toggle types flip between off and full: value 0 sends 100, and any positive
				// value, such as 40, sends 0.
				operation.newState = item.value > 0 ? 0 : 100;
				break;
			case LOGIC:
				operation.newState = 100;
				break;
			case DIMMER:
				DialogHelper.getInstance().showDimmerDialog(context, item, true);
				break;

			case BOILER_TIMED:
				// The unit's current value is fetched first. On error the timer dialog still opens
				// with the value the item already had.
				CuInterface.getUnitStatus(item, new CuResponseHandler() {
					@Override
					public void onReceive(final Object response, final boolean error) {
						view.post(new Runnable() {
							@Override
							public void run() {

								if (!error) {
									SingleEuStatus singleUnit = (SingleEuStatus) response;
									item.value = singleUnit.value;
								}
								DialogHelper.getInstance().showTimerDelayDialog(context, item, true);
							}
						});

					}
				});
				break;
			case SHUTTER:
				// The new state set here is not sent, because SHUTTER is among the types the check
				// below excludes; the dialog handles it.
				operation.newState = item.value > 0 ? 0 : 100;
				DialogHelper.getInstance().showShutterDialog(context, item, true);
				break;

			case LOUVERED_SHUTTER:
				DialogHelper.getInstance().showLouveredShutterDialog(context, item);
				break;
				
			case SOMFY: 
				DialogHelper.getInstance().showSomfyInteractiveDialog(context, item.clone(), true, false);
				break;
			
			case THERMOSTAT: {
				// After the thermostat dialog reports back, all data is reloaded and the home
				// screen is refreshed if the current activity is MainActivity.
				DialogHelper.getInstance().showThermostatDialog(context, item, true, (item1) -> {
					CuInterface.getAll((response, error) -> {
						Activity activity = NorriZoApp.app.getCurrentActivity();
						if(activity instanceof MainActivity) {
							((MainActivity) activity).refreshHome();
						}
					});
				}).show();
				break;
			}
			case IR_DEVICE:
				DialogHelper.getInstance().showIRDeviceDialog(context, item, true, false);
				break;
			default:
				break;
			}
			// For the remaining types the cell is updated at once with the new state and the
			// request is sent afterwards. Its empty handler means a failed request leaves the cell
			// showing the new value.
			if (!(configuredType == ConfiguredType.DIMMER ||
					configuredType == ConfiguredType.SHUTTER ||
					configuredType == ConfiguredType.LOUVERED_SHUTTER ||
					configuredType == ConfiguredType.SOMFY ||
					configuredType == ConfiguredType.THERMOSTAT || 
					configuredType == ConfiguredType.BOILER_TIMED || 
					configuredType == ConfiguredType.IR_DEVICE)) {
				item.value = operation.newState;
				ItemsListAdapter.UnitItemViewHolder viewHolder = (ItemsListAdapter.UnitItemViewHolder) view.getTag();

				if (null != viewHolder) {
					viewHolder.update(item);
				}
				CuInterface.performUnitOperation(operation, new CuResponseHandler() {
					@Override
					public void onReceive(Object response, boolean error) {

					}
				});
			}
		}catch(Exception e){
			// Any exception during a tap is logged and the tap is dropped.
			OrLogger.exception(e);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long presses need Timers permission. Every path returns true, which consumes the long
		// press so no click follows it.
		if (!UserAccessManager.verifyRequiredPermissions(permission, ZonePermissionType.Timers)) {
			return true;
		}
		try{
			if (zonesListAdapter.getWriteState()) {
				return true;
			}

			UnitItem unitItem = (UnitItem) itemsListAdapter.getItem(position);

			// Outside edit mode a long press opens the editor. In edit mode it starts a drag
			// instead.
			if (!itemsListAdapter.mEditState) {
				openEditItem(unitItem);
				return true;
			}

			// A drag starts only when a drop listener exists, because both drag handlers call it
			// without a null check.
			if (null != onUnitItemDropListener) {
				if (!isTwoWayZone) { // items of the two way zone can't be dragged
					startDragUnitItemView(view);
				}
			}
		}catch(Exception e){
			OrLogger.exception(e);
		}
		return true;
	}

	private void startDragUnitItemView(View view) {
		// The clip data is the cell's displayed name; the drag handlers use Globals.draggedItem,
		// not the clip.
		String dragData = ((ItemsListAdapter.UnitItemViewHolder) view.getTag()).name.getText().toString();
		Vibrator msg = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		msg.vibrate(100);
		ClipData dragDataClip = ClipData.newPlainText("DragData", dragData);

		View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
		view.startDrag(dragDataClip/* The data to be dragged */, myShadow, /* The drag shadow builder */
		view, /* Local state */
		0 /* No flags */
		);

		UnitItem unitItem = ((ItemsListAdapter.UnitItemViewHolder) view.getTag()).toUnitItem();
		GridView currentZone = (GridView) view.getParent();
		// Records the grid the drag began in as the origin, together with the item looked up from
		// the cell's holder.
		Globals.draggedItem = new DraggedItem(currentZone, unitItem);
	}
}
