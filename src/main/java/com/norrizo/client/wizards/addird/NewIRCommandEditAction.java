/*
 * Action that sends its parameters as an edit of an existing IR command, and also lets the caller
 * delete that command.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.DeleteIRCommandParams;

public class NewIRCommandEditAction extends NewIRCommandAction {

	@Override
	public String getActionTitle(Context context)  {
		
		return context.getString(R.string.edit_ir_command);
	}

	public NewIRCommandEditAction(AddIRCommandParams addIRCommandParams) {
		super(addIRCommandParams);
	}

	@Override
	public boolean isDeleteable() {
		return true;
	}
	
	@Override
	public void action() {
		CuInterface.editIRCommand(mAddIRCommandParams, new CuResponseHandler() {
			
			@Override
			public void onReceive(Object data, boolean isError) {
				// As in the add action, the finish listener must be set before action() runs.
				mOnActionFinished.onFinished(isError);
			}
		});
	}
	
	@Override
	public void deleteAction() {
		super.deleteAction();
		
		// The command to delete is identified by its code and unit id, both copied from the edit
		// parameters.
		DeleteIRCommandParams params = new DeleteIRCommandParams();
		params.code = mAddIRCommandParams.irCommand.code;
		params.unitId = mAddIRCommandParams.unitId;
		CuInterface.deleteIRCommand(params, new CuResponseHandler() {
			
			@Override
			public void onReceive(Object data, boolean isError) {
				// The delete result is only logged and the finish listener is not called, so
				// callers get no completion signal.
				OrLogger.debug("CuInterface.deleteIRCommand.onReceive");
			}
		});
		
	}
}
