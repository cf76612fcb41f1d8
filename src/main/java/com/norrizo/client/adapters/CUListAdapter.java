/*
 * Backs an Android list of central-unit entries, inflating one row per CuData and filling its
 * name, IP, MAC and version text views through a holder cached in the row's tag. updateList swaps
 * in a copy of a new list and redraws the view.
 */
package com.norrizo.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.data.CuData;

import java.util.ArrayList;

public class CUListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CuData> mCUlist;

	public CUListAdapter(Context context, ArrayList<CuData> cuList) {
		mContext = context;
		mCUlist = cuList;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCUlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mCUlist.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CuItemHolder holder = null;
		// A recycled row already carries its holder in the tag, so only a fresh row needs
		// inflating and the four findViewById lookups. setTag must happen here or the else branch
		// would read null.
		if (convertView == null) {
			convertView = (LinearLayout) mLayoutInflater.inflate(R.layout.cu_list_item, parent, false);
			holder = new CuItemHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.cuListItemName);
			holder.ipText = (TextView) convertView.findViewById(R.id.cuListItemIP);
			holder.macText = (TextView) convertView.findViewById(R.id.cuListItemMac);
			holder.versionText = (TextView) convertView.findViewById(R.id.cuListItemVersion);
			convertView.setTag(holder);
		} else {
			holder = (CuItemHolder) convertView.getTag();
		}

		holder.update(mCUlist.get(position));
		return convertView;
	}

	public void updateList(ArrayList<CuData> list) {
		// A shallow clone, so adds or removals on the caller's list don't change what the adapter
		// counts until updateList runs again; the CuData objects themselves stay shared.
		mCUlist = (ArrayList<CuData>) list.clone();
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list updates.
		return position;
	}

	public class CuItemHolder {

		TextView nameText;
		TextView ipText;
		TextView macText;
		TextView versionText;

		public void update(CuData cu) {
			nameText.setText(cu.name);
			ipText.setText(cu.CUIP);
			macText.setText(cu.mac);
			versionText.setText(cu.CUVersion);
		}
	}
}
