/*
 * Collects an artist tag. Tapping go puts the text field's contents, which may be empty, into the
 * result under "TEXT" with RESULT_OK, and then closes the screen.
 */
package com.minonix.baau;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Artist filter: returns the typed artist tag to BAAU as the extra "TEXT".
 */
public class GoVacay extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.govacay);

		// Final so that the click listener reads the field's text when go is tapped, not when the
		// listener is created.
		final EditText tag = findViewById(R.id.tag);
		Button go = findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("TEXT", tag.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

}
