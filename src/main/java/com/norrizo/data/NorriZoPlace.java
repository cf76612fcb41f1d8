/*
 * Holds the zones list exposed to Gson, created empty on construction.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;

import java.util.Vector;

public class NorriZoPlace
{
	@Expose 
	public Vector<NorriZoZone> zones;

	public  NorriZoPlace()
	{
		zones = new Vector<NorriZoZone>();
	}

}
