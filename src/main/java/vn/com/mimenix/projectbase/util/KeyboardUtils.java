/*
 * Shows and hides the soft keyboard through the system input method manager; both methods do
 * nothing for a null or finishing activity.
 */
package vn.com.mimenix.projectbase.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static void hideKeyboard(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// The decor view's window token covers the whole window, so whichever field holds
			// input loses the keyboard without a view reference.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	public static void showKeyboard(Activity activity, View view){
		if (activity == null || activity.isFinishing() || view == null) {
			return;
		}
		InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// Focus moves to the view first so the keyboard attaches to it.
			view.requestFocus();
			imm.showSoftInput(view, 0);
		}
	}

}
