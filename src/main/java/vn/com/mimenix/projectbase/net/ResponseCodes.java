/*
 * Global response status codes with defaults, which init can replace from app resources.
 */
package vn.com.mimenix.projectbase.net;

import android.content.Context;

import vn.com.mimenix.projectbase.R;

public class ResponseCodes {

  public static int successCode = 0;

  public static int unknownCode = -1;

  public static int sessionExpiredCode = 401;

  public static int[] fakeErrorCodes = new int[0];

  public static void init(Context context) {
    // A resource that is not a number leaves that code and the ones after it at their previous
    // values, because the catch ends the whole block.
    try {
      successCode = Integer.valueOf(context.getString(R.string.request_code_success));
      sessionExpiredCode = Integer.valueOf(context.getString(R.string.request_code_session_expired));
      fakeErrorCodes = context.getResources().getIntArray(R.array.list_fake_error_success);
    } catch (NumberFormatException e) {
    }
  }

  // true if the code is not the success code but is listed as a fake error code
  public static boolean isFakeError(int error) {
    if (error == successCode) {
      return false;
    }
    if (fakeErrorCodes == null || fakeErrorCodes.length <= 0) {
      return false;
    }
    for (int errCode : fakeErrorCodes) {
      if (error == errCode) {
        return true;
      }
    }
    return false;
  }
}
