/*
 * Status reply listing units as bare id and type pairs; the vector starts empty, so callers can
 * iterate it without a null check when the field is absent.
 */
package com.norrizo.client.cuInterface.protocol.ir;

import com.google.gson.annotations.Expose;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;

import java.util.Vector;

/**
 * Get physical IR list response
 *
 */
public class GetPhysicalIRListResponse extends CuStatusResponse {
	
	@Expose public Vector<UnitItemBase> items = new Vector<UnitItemBase>();
}
