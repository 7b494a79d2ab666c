/*
 * A title-less activity that collects a line of text and forwards it to ChatHeadService as an
 * intent extra keyed ExtraKeys.text. Empty input starts nothing, and tapping the top view closes
 * the activity. The static fields let other code check whether an instance is in the foreground
 * and reach the last created or resumed one.
 */
package com.selteza.mparivahan.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selteza.mparivahan.R;

public class MyDialog extends Activity {
	/**
	 * True between onResume and the next onPause or onDestroy; being static, it reflects whichever
	 * instance changed it last.
	 */
	public static boolean isVisible;
	Button submitButton;
	EditText inputEditText;
	View topView;
	/**
	 * Set on each onCreate and onResume, so it holds the last created or resumed instance until that instance is destroyed.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		inputEditText = (EditText) findViewById(R.id.dialog_edt);
		submitButton = (Button) findViewById(R.id.dialog_btn);
		topView = findViewById(R.id.dialog_top);
		instance = this;
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String extra = inputEditText.getText().toString();
				// With empty input no service starts, and the dialog stays open either way.
				if (extra.length() > 0) {
					Intent intent = new Intent(MyDialog.this,
							ChatHeadService.class);
					intent.putExtra(ExtraKeys.text, extra);
					startService(intent);
				}
			}
		});
		topView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialog.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisible = false;
		// Cleared only if it still points to this instance, so a newer instance set in its own
		// onCreate or onResume keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		instance = this;
	}
}
