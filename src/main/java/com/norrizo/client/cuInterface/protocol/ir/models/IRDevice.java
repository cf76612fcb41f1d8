package com.norrizo.client.cuInterface.protocol.ir.models;

import com.norrizo.client.cuInterface.protocol.FullUnitItem;
import com.norrizo.data.IRCommand;

import java.util.Vector;

/**
 * IR device unit with its learned commands
 *
 */
public class IRDevice extends FullUnitItem {

	public IRDevice() {
	}

	public IRDevice(FullUnitItem item) {
		copy(item);
		rssiEu = item.rssiEu;
		rssiAp = item.rssiAp;
		oldType = item.oldType;
		pdid = item.pdid;
		for (IRCommand command : item.irCmds) {
			irCmds.add(new IRCommand(command));
		}
	}

	public Vector<IRCommand> getIrCmds() {
		return irCmds;
	}

	public IRCommand getIRCommand(int code) {
		for (IRCommand command : irCmds) {
			if (command.code == code)
				return command;
		}
		return null;
	}

	@Override
	public IRDevice clone() {
		return new IRDevice(this);
	}
}
