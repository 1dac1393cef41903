/*
 * Shows the screen about enabling the keyboard and, when the stored preference says the help has
 * not been shown, a dialog whose button opens the system input method settings. The preference is
 * then marked as shown.
 */
package com.obvomex.ObvoMex.ui.activity;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

public class MakeMojiKeyboardHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_makemoji_keyboard);
		// The flag is set as soon as the dialog is shown, not when the user opens settings.
		if(!ObvomexPrefs.getAppPrefs(MakeMojiKeyboardHelpActivity.this).isMakeMojiKeyboardShown()){
			showHelpDialog();
			ObvomexPrefs.getAppPrefs(MakeMojiKeyboardHelpActivity.this).setMakeMojiHelpShown(true);
		}
	}

	private void showHelpDialog() {
		new AlertDialog.Builder(this).setMessage(
				getString(R.string.msg_enable_makemoji_keyboard_settings)).setPositiveButton(
				getString(R.string.btn_text_activate_keyboard), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system list of input methods, where the keyboard can be
						// switched on.
						startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
					}
				}).show();
	}
}
