/*
 * Runs central-unit discovery on an AsyncTask background thread, passing itself to
 * CuInterface.find as the listener for replies. Each reply is parsed from JSON into CuData,
 * dropped if its MAC was already seen, tagged with the sender's IP and handed to the
 * FindCuListener. When a required unit is given, only the reply whose MAC matches it is passed on,
 * and then the task is cancelled.
 */
package com.norrizo.client.cuInterface.connection;

import android.os.AsyncTask;

import com.norrizo.client.Globals;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.network.NetworkListenerInterface;
import com.norrizo.client.splash.FindCuListener;
import com.norrizo.data.CuData;

import java.util.HashSet;

public class FindCentralUnitsTask extends AsyncTask<Void, Void, Void> implements NetworkListenerInterface {
    
    FindCuListener mFindCuListener = null;
    CentralUnitLocal mRequiredCu = null;

    /**
     * MACs are compared exactly here, so the same MAC in different letter case is counted twice.
     */
    HashSet<String> foundMacs = new HashSet<String>();

    public FindCentralUnitsTask(CentralUnitLocal requiredCu, FindCuListener findCuListener) {
        super();
        mFindCuListener = findCuListener;
        mRequiredCu = requiredCu;
    }

    public FindCentralUnitsTask(FindCuListener findCuListener) {
        super();
        mFindCuListener = findCuListener;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        CuInterface.find(this);
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // AsyncTask runs this on the UI thread once doInBackground returns, but not after cancel,
        // so finding the required unit does not lead to onFindEnded.
        mFindCuListener.onFindEnded();
    }

    @Override
	public void onReceive(String ip, String msg) {
		if (msg == null)
			return;

		try {
			CuData cuData = Globals.gson.fromJson(msg, CuData.class);

            if (foundMacs.contains(cuData.mac))
				return;

            foundMacs.add(cuData.mac);

			cuData.CUIP = ip;

			if (mRequiredCu != null) {
                if (cuData.mac.equalsIgnoreCase(mRequiredCu.mac)) {
                    mFindCuListener.onCuFound(cuData);
					cancel(true);
				}
			} else
                mFindCuListener.onCuFound(cuData);

		} catch (Exception ex) {
			// A reply that fails to parse is skipped, and later replies are still handled.
			ex.printStackTrace();
		}
	}

}
