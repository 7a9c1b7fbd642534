/*
 * Lets any caller that has a Context show a message for the long Toast duration.
 */
package com.minonix.baau;

import android.content.Context;
import android.widget.Toast;

public class DeBug {

	/**
	 * Shows a message to the user as a long Toast.
	 */
	public static void DBug(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
