/*
 * Offers two screen helpers: converting dp to whole pixels, and hiding the soft keyboard of the
 * view that has focus in a dialog.
 */
package com.mellevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

public class ScreenTools {

	public int getPixelFromDp(int dp, Context context) {
		int result = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp + 42, context.getResources()
				.getDisplayMetrics()) + 0.5f);
		return result;
	}
	
	public static void hideKeyboard(Activity activityIn, Dialog dialogIn) {
		// Does nothing if either argument is null or no view in the dialog has focus, because the
		// window token comes from the focused view.
		if (activityIn != null && dialogIn != null && dialogIn.getCurrentFocus() != null) {
			InputMethodManager inputMgr = (InputMethodManager) activityIn.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(dialogIn.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
