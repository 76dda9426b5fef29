/*
 * Collects a phone number and a captcha answer, checks that neither is empty, and sends them to
 * the account API to request a PIN. initViews wires the views and loads a captcha image. It also
 * sends both the button and the keyboard Done action to submit, which validates, hides the
 * keyboard and calls requestPin. submit copies the typed text into the phone and captcha fields
 * before requestPin reads them. The shared callback leaves the screen through the activity's back
 * handling on success and shows the server message otherwise.
 */
package vn.com.mimenix.music.metfonemusic.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

public class GetPinFragment extends BaseFragment {

    private EditText phoneInput;
    private EditText captchaInput;
    private Button getPinButton;
    private ImageView refreshCaptchaView;
    private ImageView captchaImage;

    private String phone;
    private String captcha;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_get_pin;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("Fragment GetPin");
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.get_pin), true);

        getPinButton = (Button) rootView.findViewById(R.id.btn_getPin);
        refreshCaptchaView = (ImageView) rootView.findViewById(R.id.iv_refresh_catpcha);
        phoneInput = (EditText) rootView.findViewById(R.id.user_name);
        captchaImage = (ImageView) rootView.findViewById(R.id.iv_catpcha_login);
        captchaInput = (EditText) rootView.findViewById(R.id.catpcha_login);

        // The current time in milliseconds is appended as sid so each load uses a new URL, which
        // keeps the image loader from serving a cached captcha image.
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);

        refreshCaptchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        // The phone field gets focus and the soft keyboard is forced open so typing can start at
        // once; onDestroy hides it again.
        phoneInput.requestFocus();
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action submits and reports the event as handled; any other action
                // returns false and keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    handled = true;
                }
                return handled;
            }
        });

        getPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Loads a new captcha image and clears the old answer, since a typed answer belongs to the
     * image it was read from.
     */
    public void refreshCaptcha() {
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        captchaInput.getText().clear();
    }

    private void submit() {
        phone = phoneInput.getText().toString();
        captcha = captchaInput.getText().toString();

        boolean valid = true;

        // The valid && guards stop at the first empty field, so only one message appears; with
        // phone "0912" and an empty captcha, the captcha message is shown and the keyboard opens
        // on the captcha field.
        if (valid && !validateField(phone, phoneInput, getString(R.string.user_phone_empty))) {
            valid = false;
        }

        if (valid && !validateField(captcha, captchaInput, getString(R.string.captcha_empty))) {
            valid = false;
        }

        if (valid) {
            hideKeyboard();
            requestPin();
        }
    }

    private void requestPin() {
        new AccountApi().requestPin(getBaseActivity(), this, phone, captcha, callback);
    }

    /**
     * Returns false for null or empty text after showing errorMessage and opening the keyboard on
     * input; text of only spaces is not empty and passes.
     */
    private boolean validateField(String value, EditText input, String errorMessage) {
        boolean valid = true;
        if (TextUtils.isEmpty(value)) {
            getBaseActivity().showMessage(errorMessage);
            KeyboardUtils.showKeyboard(getActivity(), input);
            valid = false;
        }
        return valid;
    }

    /**
     * Hides the keyboard using the focused view's window token; when nothing has focus there is no
     * token and the call is skipped.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.get_pin), true);
    }

    @Override
    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * On success the activity's back handling leaves this screen; on a failed result or an error
     * the message is shown and the typed values stay in place.
     */
    private DefaultApiCallback callback = new DefaultApiCallback() {
        @Override
        public void onError(String message) {
            super.onError(message);
            ((MainActivity)getContext()).showMessage(message);
        }

        @Override
        public void onResult(boolean success, String message, ApiResponse json) {
            super.onResult(success, message, json);
            if (success) {
                ((MainActivity)getContext()).onBackPressed();
            } else {
                ((MainActivity)getContext()).showMessage(message);
            }
        }
    };
}
