/*
 * Shows the commands of an infrared device as a grid and sends the one tapped. Each constructor
 * starts an ItemDataGlobalUpdater request. When that request reports completion off the UI thread,
 * postIRCommandsLoadInit runs on the UI thread: it reloads the item from Globals.cuData, casts it
 * to IRDevice and binds its command list to the grid. onCreate separately fills the header. A tap
 * stores the command code in unitItem.value, reports it to the ActionListener or, with withAction,
 * as a local broadcast, and briefly highlights the cell; the dialog closes after the highlight
 * when autoClose is set.
 */
package com.norrizo.client.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.editItem.data.ItemDataGlobalUpdater;
import com.norrizo.data.IRCommand;
import com.norrizo.data.UnitItem;

import java.util.List;
import java.util.Timer;

public class IRDeviceDialog extends BaseDialog {

	public static final String NOTIFICATION_ID = IRDeviceDialog.class.getSimpleName();

	/**
	 * How long a tapped command cell stays highlighted before offButton restores it and may close
	 * the dialog.
	 */
	public static final int WAIT_BEFORE_SENDING_COMMAND = 100; // ms
	/**
	 * Same list instance that the adapter receives as mItems, so a grid position indexes both.
	 */
	List<IRCommand> commandList;
	GridView irCommandsGridView;

	DisplayMetrics metrics;
	DialogHelper dialogHelper;

	Timer touchStopTimer;
	/**
	 * Last tapped command; sendCommand reads its code.
	 */
	IRCommand selectedCommand;

	/**
	 * When true, the dialog hides itself as soon as a tapped cell's highlight ends.
	 */
	boolean autoClose = false;
	boolean withAction;
	Context context;
	UnitItem unitItem;

	/**
	 * Listener variant: broadcasts are disabled and autoClose is forced on, so one tap reports the
	 * command and then closes the dialog.
	 */
	public IRDeviceDialog(Context context, DialogHelper dialogHelper, UnitItem unitItem, ActionListener actionListener) {
		super(context, R.style.switchDialog);
		this.actionListener = actionListener;
		this.dialogHelper = dialogHelper;
		setContentView(R.layout.dialog_ir_device);
		this.withAction = false;
		autoClose = true;
		this.context = context;
		this.unitItem = unitItem;
		this.itemDataUpdaterBeforeInit(unitItem);
	}

	public IRDeviceDialog(Context context, DialogHelper dialogHelper, UnitItem unitItem, boolean withAction, boolean autoClose) {
		super(context, R.style.switchDialog);
		this.dialogHelper = dialogHelper;
		setContentView(R.layout.dialog_ir_device);
		this.withAction = withAction;
		this.autoClose = autoClose;
		this.context = context;
		// The field takes the copy looked up in Globals.cuData by unitId and type, while the load
		// request below still receives the passed-in item.
		this.unitItem = Globals.cuData.getUnitItem(unitItem.unitId, unitItem.type);
		this.itemDataUpdaterBeforeInit(unitItem);
	}

	/**
	 * The grid is filled only after this load completes; until then the dialog shows the header
	 * alone.
	 */
	private void itemDataUpdaterBeforeInit(UnitItem item) {
		ItemDataGlobalUpdater itemDataGlobalUpdater = new ItemDataGlobalUpdater(item, new ItemDataGlobalUpdater.OnFinishLoadCallback() {
			@Override
			public void onFinishLoad() {
				// Callback: we are not in the ui thread
				((Activity) IRDeviceDialog.this.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						postIRCommandsLoadInit();
					}
				});
			}
		});
		itemDataGlobalUpdater.requestIRDevice(false);
	}

	/**
	 * Called from onCreate, so the header is filled when the dialog is first created rather than
	 * in the constructor.
	 */
	private void init() {

		metrics = context.getResources().getDisplayMetrics();
		ImageView mainButton = (ImageView) findViewById(R.id.switchIconImageButton);
		Bitmap image = Globals.getImageBySwitchType(this.context, this.unitItem, true);
		if (image != null) {
			mainButton.setImageBitmap(image);
		} else {
			mainButton.setImageResource(Globals.getDrawableResourceID(this.context, this.unitItem.iconIndex, true));
		}

		TextView name = (TextView) findViewById(R.id.unitName);
		name.setText(unitItem.name);

		TextView location = (TextView) findViewById(R.id.unitLocation);
		location.setText(unitItem.zoneName);

		ImageButton close = (ImageButton) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.hideDialog();
			}
		});
	}

	private void postIRCommandsLoadInit() {
		// Re-reads the item from Globals.cuData after the load has finished, instead of keeping
		// the instance held so far.
		this.unitItem = Globals.cuData.getUnitItem(unitItem.unitId, unitItem.type);
		IRDevice irDevice;
		try {
			// If the item is not an IRDevice, or any step below throws, the exception is swallowed
			// and the grid keeps no adapter or click handler.
			irDevice = (IRDevice) unitItem;
			commandList = irDevice.irCmds;
			irCommandsGridView = (GridView) findViewById(R.id.ir_commands_grid_view);
			final IrCommandsGridViewAdapter irCommandsGridViewAdapter = new IrCommandsGridViewAdapter(this.context, commandList);
			irCommandsGridView.setAdapter(irCommandsGridViewAdapter);

			irCommandsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedCommand = commandList.get(position);
					// The holder comes from the cell's tag set in getView; without a holder the
					// tap has no effect at all.
					IrCommandsGridViewAdapter.IRCommandViewHolder vh = (IrCommandsGridViewAdapter.IRCommandViewHolder) view.getTag();
					if (vh != null) {
						vh.markUpdate(selectedCommand);
						unitItem.value = selectedCommand.code;
						// The listener takes precedence; a broadcast goes out only when there is
						// no listener and withAction is set.
						if (actionListener != null) {
							actionListener.onAction(unitItem);
						} else {
							if (withAction) {
								sendCommand();
							}
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	public int getState() {
		return unitItem.value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void stopTimer() {
		if (touchStopTimer != null) {
			Log.d("DimmerDialog", "stopTimer");
			touchStopTimer.cancel();
			touchStopTimer.purge();
			touchStopTimer = null;
		}
	}

	/**
	 * Sends a broadcast whose source is this class name and whose parameter is the item; the code
	 * is copied into the item again so the payload matches selectedCommand.
	 */
	private void sendCommand() {
		unitItem.value = selectedCommand.code;
		Intent intent = new Intent("norrizo-local-broadcast-messages");
		intent.putExtra("sb-source", IRDeviceDialog.class.getSimpleName());
		intent.putExtra("sb-param", unitItem);
		LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
	}

	class IrCommandsGridViewAdapter extends ArrayAdapter<IRCommand> {
		private static final int LAYOUT_RESOURCE = R.layout.unit_item_ir_cmd_select_gv_layout;
		private Context mContext;
		private List<IRCommand> mItems;

		/**
		 * Caches one cell's views plus a Handler that times the tap highlight; one is created per
		 * inflated cell and reused through the view tag.
		 */
		public class IRCommandViewHolder {
			TextView name;
			TextView nTag;
			ImageView iconImage;
			ImageView baseIcon;
			Handler handler = new Handler();

			/**
			 * Sets the resting look: a command with an empty n shows its normal icon, and one with
			 * a non-empty n shows that text in blue and no icon.
			 */
			public void update(IRCommand irCommand) {
				this.name.setText(irCommand.name);
				this.nTag.setText(irCommand.n);
				this.nTag.setTextColor(IRDeviceDialog.this.context.getResources().getColor(R.color.blue));
				if (irCommand.n.equals("")) {
					this.iconImage.setImageResource(Globals.getDrawableResourceID(IrCommandsGridViewAdapter.this.mContext, irCommand.iconIndex, false));
				} else {
					this.iconImage.setImageDrawable(null);
				}
				this.baseIcon.setImageResource(R.drawable.off_grey);
			}

			/**
			 * Sets the highlighted look with white text and the switch_on base, then posts
			 * offButton with the command to restore the resting look after
			 * WAIT_BEFORE_SENDING_COMMAND.
			 */
			public void markUpdate(IRCommand irCommand) {
				if (irCommand.n.equals("")) {
					this.iconImage.setImageResource(Globals.getDrawableResourceID(IrCommandsGridViewAdapter.this.mContext, irCommand.iconIndex, true));
				} else {
					this.iconImage.setImageDrawable(null);
				}
				this.nTag.setTextColor(IRDeviceDialog.this.context.getResources().getColor(R.color.white));
				this.baseIcon.setImageResource(R.drawable.switch_on);

				handler.removeCallbacks(new offButton());
				handler.postDelayed(new offButton(irCommand), WAIT_BEFORE_SENDING_COMMAND);
			}

			/**
			 * Restores the same resting look as update, then hides the dialog if autoClose is set;
			 * run reads irCommand, which only the one-argument constructor sets.
			 */
			public class offButton implements Runnable {
				IRCommand irCommand;

				public offButton() {
				}

				public offButton(IRCommand irCommand) {
					this.irCommand = irCommand;
				}

				public void run() {
					if (irCommand.n.equals("")) {
						IRCommandViewHolder.this.iconImage.setImageResource(Globals.getDrawableResourceID(IrCommandsGridViewAdapter.this.mContext, this.irCommand.iconIndex, false));
					} else {
						IRCommandViewHolder.this.iconImage.setImageDrawable(null);
					}
					IRCommandViewHolder.this.baseIcon.setImageResource(R.drawable.off_grey);
					IRCommandViewHolder.this.nTag.setTextColor(IRDeviceDialog.this.context.getResources().getColor(R.color.blue));

					if (autoClose) {
						dialogHelper.hideDialog();
					}
				}
			}
		}

		public IrCommandsGridViewAdapter(Context context, List<IRCommand> items) {
			super(context, LAYOUT_RESOURCE, items);
			mContext = context;
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public IRCommand getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its holder tag when one is supplied; otherwise it inflates the
		 * cell and stores a new holder on it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IRCommandViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(LAYOUT_RESOURCE, null);
				holder = new IRCommandViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.irCommandName);
				holder.nTag = (TextView) convertView.findViewById(R.id.irCommandNTag);
				holder.iconImage = (ImageView) convertView.findViewById(R.id.unitItemIcon);
				holder.baseIcon = (ImageView) convertView.findViewById(R.id.unitItemValueImage);
				convertView.setTag(holder);
			} else {
				holder = (IRCommandViewHolder) convertView.getTag();
			}

			IRCommand irCommand = mItems.get(position);
			// A null entry returns the view unchanged, so a recycled cell keeps whatever it showed
			// before.
			if (irCommand == null) {
				return convertView;
			}

			holder.update(irCommand);
			return convertView;
		}
	}

}
