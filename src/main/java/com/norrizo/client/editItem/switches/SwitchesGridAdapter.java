/*
 * Feeds a sticky-header grid of units, grouping cells under zone headers by each unit's zone
 * index. getHeaderId supplies the group key, and getHeaderView draws the zone name of the unit at
 * that position. getView binds a unit cell through UnitItemViewHolder, whose update picks the
 * switch images from the unit's value and shows a check mark when the unit is selected. Both
 * header and cell views are recycled through holders kept in the view tag.
 */
package com.norrizo.client.editItem.switches;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.data.UnitItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.Vector;

public class SwitchesGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	/**
	 * Units shown in the grid, in display order; positions index it directly, and getView skips
	 * null entries.
	 */
	private Vector<UnitItem> mGridDataSource = null;
	private Activity mActivity;

	public SwitchesGridAdapter(Activity activity, Vector<UnitItem> data) {
		mActivity = activity;
		mGridDataSource = data;
	}
	
	
	@Override
	public long getHeaderId(int position) {
		// Use the zone index to group units by header
		UnitItem unitItem = (UnitItem) mGridDataSource.get(position);
		// A negative zone index maps to header 0, the same header as zone index 0.
		int headerIndex = Globals.cuData.getZoneIndex(unitItem);
		if(headerIndex < 0){
			return 0;
		}else{
			return headerIndex;
		}
		
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		ZoneViewHolder zoneViewHolder;
		View row = convertView;

		if (row == null) {

			// The drop icon is hidden once, when the header is inflated; recycled headers keep
			// that state.
			row = mActivity.getLayoutInflater().inflate(R.layout.zone_header_layout, null);

			zoneViewHolder = new ZoneViewHolder();
			zoneViewHolder.name = (TextView) row.findViewById(R.id.zoneName);
			zoneViewHolder.zoneDropIcon = (ImageView) row.findViewById(R.id.zoneDropIcon);
			zoneViewHolder.zoneDropIcon.setVisibility(View.GONE);

			row.setTag(zoneViewHolder);

		} else {

			zoneViewHolder = (ZoneViewHolder) row.getTag();

		}

		UnitItem unitItem = (UnitItem) mGridDataSource.get(position);

		if (unitItem != null) {
			zoneViewHolder.name.setText(unitItem.zoneName);
		}

		return row;

	}

	@Override
	public int getCount() {
		return mGridDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mGridDataSource.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The id is simply the position.
		return id;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		UnitItemViewHolder unitItemViewHolder;

		if (row == null) {
			row = mActivity.getLayoutInflater().inflate(R.layout.unit_item_select_layout, null);

			unitItemViewHolder = new UnitItemViewHolder();
			unitItemViewHolder.name = (TextView) row.findViewById(R.id.unitItemName);
			unitItemViewHolder.baseImage = (ImageView) row.findViewById(R.id.unitItemValueImage);
			unitItemViewHolder.iconImage = (ImageView) row.findViewById(R.id.unitItemIcon);
			unitItemViewHolder.checkImageView = (ImageView) row.findViewById(R.id.checkImageView);
			row.setTag(unitItemViewHolder);

		} else {

			unitItemViewHolder = (UnitItemViewHolder) row.getTag();

		}

		UnitItem unitItem = (UnitItem) mGridDataSource.get(position);
		if(unitItem==null){
			// A null entry leaves the recycled cell showing whatever it last held.
			return row;
		}
		
		unitItemViewHolder.update(unitItem);
		return row;
	}
	
	public class UnitItemViewHolder {
		
		ImageView baseImage;
		ImageView iconImage;
		TextView name;
		ImageView checkImageView;
		
		
		public void update(UnitItem unitItem) {
			name.setText(unitItem.name);
			checkImageView.setVisibility(View.INVISIBLE);
			
			// Value 0 draws the off switch and off icon. Any value up to 100, negatives included,
			// draws the on switch and on icon. Above 100 draws the grey switch with the off
			// drawable and no bitmap lookup. For example, 50 shows on and 255 shows grey.
			if (unitItem.value == 0) {
				
				baseImage.setImageResource(R.drawable.switch_off);
				Bitmap imageBySwitchType = Globals.getImageBySwitchType(mActivity, unitItem, false);
				// A bitmap for the unit takes precedence over the drawable picked by iconIndex.
				if(imageBySwitchType!=null){
					iconImage.setImageBitmap(imageBySwitchType);
				} else {
					iconImage.setImageResource(Globals.getDrawableResourceID(mActivity, unitItem.iconIndex, false));
				}
				
			} else if (unitItem.value <= 100) {

				baseImage.setImageResource(R.drawable.switch_on);
				Bitmap imageBySwitchType = Globals.getImageBySwitchType(mActivity, unitItem, true);
				if(imageBySwitchType!=null){
					iconImage.setImageBitmap(imageBySwitchType);
				} else {
					iconImage.setImageResource(Globals.getDrawableResourceID(mActivity, unitItem.iconIndex, true));
				}
				

			} else {
				
				baseImage.setImageResource(R.drawable.off_grey);
				iconImage.setImageResource(Globals.getDrawableResourceID(mActivity, unitItem.iconIndex, false));

			}
			
			if(unitItem.isSelected){
				checkImageView.setVisibility(View.VISIBLE);
			}else{
				checkImageView.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	public class ZoneViewHolder {
		TextView name;
		ImageView zoneDropIcon;
	}
	

}
