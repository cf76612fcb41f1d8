/*
 * Carries the header, subheader and result callback PINCodeDialog uses in COSTUME_USE mode, where
 * a matching PIN calls codeValid(true).
 */
package com.norrizo.client.dialogs;

public class PINCodeDialogParams {
	public String dialogHeader;
	public String dialogSubHeader;
	public PINCodeResults pinCodeResults;

	public PINCodeDialogParams(String dialogHeader, String dialogSubHeader, PINCodeResults pinCodeResults) {
		this.dialogHeader = dialogHeader;
		this.dialogSubHeader = dialogSubHeader;
		this.pinCodeResults = pinCodeResults;
	}

	public interface PINCodeResults {
		void codeValid(boolean valid);

	}
}
