package com.norrizo.data;

import com.google.gson.annotations.Expose;

import java.util.Vector;

public class NorriZoZone
{
	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public Vector<UnitItem> items = new Vector<UnitItem>();

	// UI state only, kept in the preferences "<mac>ZoneView<id>"
	public boolean isClosed;

	public NorriZoZone()
	{
	}
}
