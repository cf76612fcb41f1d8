/*
 * Callback that receives the IR command a user clicked.
 */
package com.norrizo.client.wizards.addird;

import com.norrizo.data.IRCommand;

public interface OnIRClickListener {

	public void OnClick(IRCommand irCommand);
}
