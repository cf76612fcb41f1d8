/*
 * A UnitItem extended with a pdid that defaults to 0 and a list of IR commands that starts empty.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;
import com.norrizo.data.IRCommand;
import com.norrizo.data.UnitItem;

import java.util.Vector;

/**
 * Unit item for full list
 *
 */
public class FullUnitItem extends UnitItem {

	@Expose public int pdid = 0;
	@Expose	public Vector<IRCommand> irCmds = new Vector<IRCommand>();

}
