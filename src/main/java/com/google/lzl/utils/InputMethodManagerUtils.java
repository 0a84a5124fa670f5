/*
 * Hides the soft keyboard for an Activity or for any view, e.g. one inside a popup window, by
 * asking the InputMethodManager to stop input for that view's window token.
 */
package com.google.lzl.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerUtils {

	public static void hide(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view, the decor view's token is used, so the call still names the
		// activity's window.
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideInPopwindow(View view) {
		// Uses the view's own window token, which for a popup differs from the activity's.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
