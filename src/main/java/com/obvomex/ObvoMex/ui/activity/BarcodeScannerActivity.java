package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.ChallengeDetailFragment;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Gets the code of a challenge step ("Scan"): the code is typed (these devices have no camera to scan it)
 * and returned as "barcodescanner_value" with the step id the caller gave.
 */
public class BarcodeScannerActivity extends BaseActivity implements View.OnClickListener {

    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        etCode = (EditText) findViewById(R.id.barcode_scanner_code);
        findViewById(R.id.barcode_scanner_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = etCode.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            return;
        }
        KeyBoard.hide(this);
        Intent data = new Intent();
        data.putExtra("barcodescanner_value", code);
        data.putExtra(ChallengeDetailFragment.EXTRA_CHALLENGE_STEP_ID,
                getIntent().getIntExtra(ChallengeDetailFragment.EXTRA_CHALLENGE_STEP_ID, 0));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
