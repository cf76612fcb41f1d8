/*
 * Single shared scanner that collects the central units found on the Wi-Fi network into one list,
 * drops repeats by MAC, and refreshes an adapter on the UI thread after each change.
 * createNewCUListAdapter must run before scan, because scan uses the activity and adapter it
 * stores. The listener gets the final count when FindCentralUnitsTask reports the end of the
 * search.
 */
package com.norrizo.client.splash;

import android.app.Activity;

import com.norrizo.client.adapters.CUListAdapter;
import com.norrizo.client.cuInterface.connection.FindCentralUnitsTask;
import com.norrizo.data.CuData;

import java.util.ArrayList;

public class FullCUScanInWifi
{
	/**
	 * Created eagerly; the list and the adapter persist across every caller of getInstance.
	 */
	private static FullCUScanInWifi ourInstance =	new FullCUScanInWifi();
	private Activity mContext;
	private ArrayList<CuData> mCUlist;

	private FindCentralUnitsTask findCentralUnits;

	private FullCUScanInWifiListener fullCUScanInWifiListener;

	private CUListAdapter cuListAdapter;
	
	private FullCUScanInWifi()
	{
		findCentralUnits	=	null;
		mCUlist				=	new ArrayList<CuData>();
	}

	/**
	 * The adapter is given the same list object that scan fills, so updateList sees each addition.
	 */
	protected void createNewCUListAdapter(Activity context)
	{
		mContext	= context;
		cuListAdapter	=   new CUListAdapter(mContext, mCUlist);
	}

	public FullCUScanInWifi setFullCUScanInWifiListener(FullCUScanInWifiListener listener)
	{
		this.fullCUScanInWifiListener		=	listener;
		return this;
	}

	public CUListAdapter getCuListAdapter()
	{
		return cuListAdapter;
	}

	public ArrayList<CuData> getmCUlist()
	{
		return mCUlist;
	}

	public CuData getCuData(int position)
	{
		return mCUlist.get(position);
	}

	public static FullCUScanInWifi getInstance()
	{
		return ourInstance;
	}

	public void scan()
	{
		// Clearing before the new task starts keeps only this scan's results; the immediate
		// refresh removes the old rows from the screen.
		mCUlist.clear();

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cuListAdapter.updateList(mCUlist);
			}
		});

		findCentralUnits	=	new FindCentralUnitsTask(new FindCuListener() {
			@Override
			public void onFindEnded() {
				// A listener must have been set before the search ends, or this call fails.
				fullCUScanInWifiListener.onSearchFinished(mCUlist.size());
			}

			@Override
			public void onCuFound(CuData cu) {
				// ignore units already in the list
				for (CuData cuItem : mCUlist)
				{
					if (cuItem.mac.equals(cu.mac))
					{
						return;
					}
				}

				mCUlist.add(cu);

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cuListAdapter.updateList(mCUlist);
					}
				});
			}
		});
		findCentralUnits.execute();
	}
}
