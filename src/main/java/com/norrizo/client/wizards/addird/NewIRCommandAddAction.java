/*
 * Action that sends its parameters to the control unit as a new IR command; it never offers
 * deletion.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;

public class NewIRCommandAddAction extends NewIRCommandAction {

	public NewIRCommandAddAction(AddIRCommandParams addIRCommandParams) {
		super(addIRCommandParams);
	}

	@Override
	public String getActionTitle(Context context) {
		return context.getString(R.string.new_ir_command);
	}

	@Override
	public boolean isDeleteable() {
		return false;
	}
	
	@Override
	public void action() {
		// mOnActionFinished must be set before calling this, because the reply callback calls it
		// without a null check and passes the error flag straight through.
		CuInterface.addNewIRCommand(mAddIRCommandParams, new CuResponseHandler() {
			
			@Override
			public void onReceive(Object data, boolean isError) {
				mOnActionFinished.onFinished(isError);
			}
		});
	}
	
}
