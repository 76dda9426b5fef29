/*
 * No-op base for response listeners; subclasses override only the callbacks they need.
 */
package vn.com.mimenix.projectbase.api;

import vn.com.mimenix.projectbase.net.request.ResponseListener;

public abstract class DefaultApiCallback implements ResponseListener {

	@Override
	public void onStart() {

	}

	public void onResult(boolean isSuccess, String message, ApiResponse entity) {

	}

	public void onRawData(String data) {

	}

	@Override
	public void onError(String message) {

	}

}
