/*
 * Callback contract that dialogs use to report which button was tapped, identified by the dialog's
 * tag and the button's tag. NULL_CALLBACK is a shared implementation that does nothing.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

public interface IDialogListener {

	public static final int ACTION_YES = -1;
	public static final int ACTION_NO = -2;
	public static final int ACTION_CANCEL = -3;

	public static final IDialogListener NULL_CALLBACK = new SimpleDialogListener();

	public abstract void onDialogAction(String dialogTag, String buttonTag);
	
	public static class SimpleDialogListener implements IDialogListener{

		public SimpleDialogListener(){
			
		}
		
		@Override
		public void onDialogAction(String dialogTag, String buttonTag) {}
		
	}
}
