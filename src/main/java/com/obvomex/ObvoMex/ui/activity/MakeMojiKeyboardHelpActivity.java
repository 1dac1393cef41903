package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

public class MakeMojiKeyboardHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_makemoji_keyboard);
		if(!ObvomexPrefs.getAppPrefs(MakeMojiKeyboardHelpActivity.this).isMakeMojiKeyboardShown()){
			showHelpDialog();
			ObvomexPrefs.getAppPrefs(MakeMojiKeyboardHelpActivity.this).setMakeMojiHelpShown(true);
		}
	}

	private void showHelpDialog() {
				getString(R.string.msg_enable_makemoji_keyboard_settings);
				getString(R.string.btn_text_activate_keyboard);
	}
}
