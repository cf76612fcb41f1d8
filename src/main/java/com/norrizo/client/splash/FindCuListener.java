/*
 * Callbacks for a central unit search: one for each unit reported and one when the search ends.
 */
package com.norrizo.client.splash;

import com.norrizo.data.CuData;

public interface FindCuListener
{
	public void onFindEnded();
	public void onCuFound(CuData _cu);
}
