/*
 * Base for the operations a command-naming step can run on an IR command. Each subclass holds the
 * request parameters, supplies a title, says whether deletion is offered, and reports completion
 * through OnActionFinished.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;

import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;

public abstract class NewIRCommandAction {
	
	
	protected OnActionFinished mOnActionFinished;
	protected AddIRCommandParams mAddIRCommandParams;
	
	interface OnActionFinished {
		public void onFinished(boolean isError);
	}
	
	public abstract String getActionTitle(Context context);
	
	
	public NewIRCommandAction(AddIRCommandParams addIRCommandParams) {
		this.mAddIRCommandParams = addIRCommandParams;
	}
	
	public NewIRCommandAction(AddIRCommandParams addIRCommandParams, OnActionFinished onActionFinished) {
		mOnActionFinished = onActionFinished;	
		mAddIRCommandParams = addIRCommandParams;
	}
	
	/**
	 * Does nothing by default; subclasses send their request here.
	 */
	public void action() {
		
	}
	
	public void deleteAction() {
		
	}
	
	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public NewIRCommandAction setmOnActionFinished(
			OnActionFinished mOnActionFinished) {
		this.mOnActionFinished = mOnActionFinished;
		return this;
	}
	
	public abstract boolean isDeleteable();
	
}
