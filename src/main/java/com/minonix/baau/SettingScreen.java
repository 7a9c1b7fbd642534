/*
 * Offers three buttons, each bound by ReturnLike to one fixed rating string. Tapping one makes
 * that string the result and closes the screen.
 */
package com.minonix.baau;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Rating filter: returns to BAAU the extra "LIKE", the rating that DataHelper stores ("1" liked,
 * "-1" disliked, "" all), and shows the link to the BAAU homepage.
 */
public class SettingScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ReturnLike(R.id.liked, "1");
		ReturnLike(R.id.disliked, "-1");
		// The empty string is the value that selectAllRows treats as no rating limit.
		ReturnLike(R.id.all, "");
	}

	/**
	 * Each call captures its own like value in a new listener, so one method serves all three
	 * buttons.
	 */
	void ReturnLike(int buttonId, final String like) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("LIKE", like);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

}
