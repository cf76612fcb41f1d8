/*
 * Grid adapter that shows each SwitchIcon as its OFF image on a grey base, with a check mark on
 * the selected one. Views are recycled through a holder stored in the view tag. Selection is
 * matched by the icon's iconIndex, not by its grid position.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.client.wizards.model.SwitchIcon;

import java.util.List;

class SwitchIconsGridAdapter extends BaseAdapter {

	private static final int LAYOUT_RESOURCE = R.layout.unit_item_select_layout;
	private Context mContext;
	private List<SwitchIcon> _icons;
	
	/**
	 * Compared with SwitchIcon.iconIndex; -1 means no selection as long as no icon uses that
	 * index.
	 */
	public int selectedItemIndex = -1; 

	public SwitchIconsGridAdapter(Context context, List<SwitchIcon> data) {
		_icons = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return _icons.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return _icons.get(position);
	}

    public class UnitItemViewHolder {
        TextView name;
        ImageView baseImage;
        ImageView checkImageView;
        ImageView iconImage;
        int iconIndex;
        
        public void update(SwitchIcon icon) {
        	iconIndex = icon.iconIndex;
        	
        	checkImageView.setVisibility(View.INVISIBLE);
            baseImage.setImageResource(R.drawable.off_grey);
            
            iconImage.setImageResource(icon.imageOFF);
            
            // Both branches set visibility explicitly because a recycled holder may still show the
            // mark from the icon it displayed before.
            if(iconIndex == selectedItemIndex) {
	            checkImageView.setVisibility(View.VISIBLE);
	        }
            else {
            	checkImageView.setVisibility(View.INVISIBLE);
            }
        }
    }    
    
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		UnitItemViewHolder holder = null;

		if (view == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(LAYOUT_RESOURCE, null);

			holder = new UnitItemViewHolder();
			holder.name = (TextView) view.findViewById(R.id.unitItemName);
			// The name label is hidden, so each cell shows only images.
			holder.name.setVisibility(View.GONE);
			holder.baseImage = (ImageView) view.findViewById(R.id.unitItemValueImage);
			holder.iconImage = (ImageView) view.findViewById(R.id.unitItemIcon);
			holder.checkImageView = (ImageView) view.findViewById(R.id.checkImageView);
			view.setTag(holder);
		} else {
			holder = (UnitItemViewHolder) view.getTag();
		}

		SwitchIcon icon = _icons.get(position);

		// A null entry returns the view as inflated or recycled, without updating its images.
		if (icon == null) {
			return view; 
		}

		holder.update(icon);
		
		return view;
	}
}
