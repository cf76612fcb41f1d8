/*
 * Callback interface that receives the new and the old fragment when fragments switch.
 */
package com.norrizo.client;

import android.app.Fragment;

public interface FragmentSwitchListener
{
	 void onFragmentSwitch(final Fragment newFragment, final Fragment oldFragment);	
}
