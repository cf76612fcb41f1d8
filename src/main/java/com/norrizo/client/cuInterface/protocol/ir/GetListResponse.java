/*
 * Status reply carrying the full unit list as FullUnitItem entries; the vector starts empty, so it
 * is not null when the list is absent.
 */
package com.norrizo.client.cuInterface.protocol.ir;

import com.google.gson.annotations.Expose;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.FullUnitItem;

import java.util.Vector;

/**
 * Full list response
 *
 */
public class GetListResponse extends CuStatusResponse {

	@Expose public Vector<FullUnitItem> items = new Vector<FullUnitItem>();
}
