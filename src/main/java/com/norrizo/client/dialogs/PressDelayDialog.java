/*
 * Lets the user pick a long-press delay for one unit item from a fixed list and sends it to the
 * central unit. The constructor builds six label and step pairs, and a RecyclerView adapter binds
 * each to a row whose click calls one shared SetLongPressListener. That listener turns the step
 * into an operation state offset from EndUnitValue.LONG_PRESS0, sends it through CuInterface, and
 * dismisses the dialog 250 ms later.
 */
package com.norrizo.client.dialogs;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.data.EndUnitValue;
import com.norrizo.data.UnitItem;

import java.util.Vector;

public class PressDelayDialog extends BaseDialog {

	RecyclerView onPressOptionsListView;
	/**
	 * Reference used by the delayed dismiss; nulled after the first dismiss so later posted
	 * runnables skip it.
	 */
	PressDelayDialog mThis;

	UnitItem mUnitItem;

	public PressDelayDialog(Context context, int themeResId, UnitItem unitItem) {
		super(context, themeResId);
		setContentView(R.layout.dialog_set_press_delay);

		mThis = this;
		mUnitItem = unitItem;

		onPressOptionsListView = (RecyclerView) findViewById(R.id.on_press_delay_listView);

		// Values are in steps of 0.25 seconds
		Vector<LongPressDelayValue> values = new Vector<LongPressDelayValue>();
		values.add(new LongPressDelayValue("0.0 Sec", 0));
		values.add(new LongPressDelayValue("0.25 Sec", 1));
		values.add(new LongPressDelayValue("0.5 Sec", 2));
		values.add(new LongPressDelayValue("1.0 Sec", 4));
		values.add(new LongPressDelayValue("1.5 Sec", 6));
		values.add(new LongPressDelayValue("2 Sec", 8));

		LongPressRecyclerViewAdapter adapter = new LongPressRecyclerViewAdapter(
				values, new SetLongPressListener() {

					@Override
					public void setValue(int value) {
						UnitItemOperation itemOperation = new UnitItemOperation();
						itemOperation.unitId = mUnitItem.unitId;
						itemOperation.type = mUnitItem.type;
						// The step is added to LONG_PRESS0's value, so the "1.5 Sec" row (step 6)
						// sends LONG_PRESS0 plus 6.
						itemOperation.newState = EndUnitValue.LONG_PRESS0
								.getValue() + value;

						CuInterface.performUnitOperation(itemOperation, null);
						// Dismissal waits 250 ms, so the clicked row's blue background stays
						// visible until then; each click in that window still sends its own
						// operation and posts its own runnable.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (mThis != null) {
									mThis.dismiss();
									mThis = null;
								}

							}
						}, 250);

					}
				});

		onPressOptionsListView.setAdapter(adapter);
		onPressOptionsListView.setLayoutManager(new LinearLayoutManager(context));

	}

	/**
	 * Receives the step value of the clicked row.
	 */
	interface SetLongPressListener {
		public void setValue(int value);
	}

	private class LongPressDelayValue {
		public LongPressDelayValue(String label, int value){
			this.label = label;
			this.value = value;
		}
		public String label;
		public int value;
	}

	/**
	 * Holds one row; the label view is the click target and the bound step value is kept for the
	 * click.
	 */
	private class LongPressRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView label;

		String labelString;
		Integer value;
		SetLongPressListener mSetLongPressListener;

		public LongPressRecyclerViewHolder(View itemView, SetLongPressListener setLongPressListener) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.textView1);	
			mSetLongPressListener = setLongPressListener;
		}

		public void onBind(LongPressDelayValue longPressDelayValue) {
			this.labelString = longPressDelayValue.label;
			this.value = longPressDelayValue.value;

			label.setText(labelString);
			label.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getContext here belongs to the enclosing dialog, since this holder is an inner
			// class.
			v.setBackground(getContext().getResources().getDrawable(R.color.blue_01));
			mSetLongPressListener.setValue(value);
		}

	}

	private class LongPressRecyclerViewAdapter extends
			RecyclerView.Adapter<LongPressRecyclerViewHolder> {
		Vector<LongPressDelayValue> values;
		SetLongPressListener mSetLongPressListener;

		public LongPressRecyclerViewAdapter(
				Vector<LongPressDelayValue> long_press_delay_values,SetLongPressListener setLongPressListener) {
			this.values = long_press_delay_values;
			mSetLongPressListener = setLongPressListener;
		}

		@Override
		public LongPressRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.simple_text_view_item, parent , false);
			// Every holder gets the single listener passed to the adapter.
			LongPressRecyclerViewHolder holder = new LongPressRecyclerViewHolder(v,mSetLongPressListener);
			return holder;
		}

		@Override
		public void onBindViewHolder(LongPressRecyclerViewHolder holder,
				int position) {
			holder.onBind(values.get(position));
		}

		@Override
		public int getItemCount() {
			return values.size();
		}
	}
}
