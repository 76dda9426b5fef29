/*
 * Runnable that shows the soft keyboard for an EditText, which must be assigned before run is
 * called.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardTask implements Runnable {
	EditText editText;

	public void run() {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// Requests the keyboard once with a result receiver whose callback does nothing, then
		// again without one.
		imm.showSoftInput(editText, 0, new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
				}
			});
		imm.showSoftInput(editText, 0);
	}
};
