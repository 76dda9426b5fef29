/*
 * Popup that posts a ringback code to the ringback/add endpoint after the user types the captcha
 * shown. The add button and the keyboard's done action both call submit. submit checks that the
 * captcha is not empty, hides the keyboard and asks for a one-time key. tokenCallback then calls
 * sendAddRingback, which posts the code, key and captcha. Success closes the popup; failure or an
 * error loads a new captcha and clears the input so the user can try again.
 */
package vn.com.mimenix.music.metfonemusic.ringback.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

public class AddRingbackPopup extends BaseFragment {
    private EditText captchaInput;
    private String captcha;
    private ImageView captchaImage;
    private ImageView refreshButton;
    private Button addButton;
    /**
     * Only the one-argument constructor sets this. The popup must be built with it, since
     * sendAddRingback reads ringback.code.
     */
    private Ringback ringback;

    public AddRingbackPopup() {
    }

    public AddRingbackPopup(Ringback item) {
        this.ringback = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_add_ringback;
    }

    @Override
    protected void initViews() {
        // A click on popup_main_view closes the popup without sending anything.
        rootView.findViewById(R.id.popup_main_view).setOnClickListener(dismissListener);
        addButton = (Button) rootView.findViewById(R.id.bt_add);
        addButton.setText(R.string.copy);
        addButton.setOnClickListener(addClickListener);
        captchaInput = (EditText) rootView.findViewById(R.id.catpcha_ringback);
        captchaImage = (ImageView)rootView.findViewById(R.id.iv_catpcha_ringback);
        refreshButton = (ImageView)rootView.findViewById(R.id.refresh_catpcha_ringback);
        // Appending the current time in milliseconds gives each load a distinct URL, so the image
        // loader fetches a new captcha instead of reusing a cached one. refreshCaptcha repeats the
        // same call.
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });
        //request focus for captcha input.
        captchaInput.requestFocus();
        //Show keyboard.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // The done action on the captcha input submits.
        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the done action, so other editor actions keep their
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    public void refreshCaptcha() {
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        // The typed text is cleared with each new image, so an old answer is not sent against the
        // new captcha.
        captchaInput.getText().clear();
    }

    private void submit() {
        captcha = captchaInput.getText().toString();
        // An empty captcha stops here: a message is shown, the keyboard opens again, and no key is
        // requested.
        if (validateCaptcha(captcha, captchaInput, getString(R.string.captcha_empty))) {
            hideKeyboard();
            requestCsrfToken();
        }
    }

    private void requestCsrfToken() {
        new AccountApi().requestRandomKey(getBaseActivity(), getBaseActivity(), tokenCallback);
    }

    private DefaultApiCallback tokenCallback = new DefaultApiCallback() {
        @Override
        public void onResult(boolean success, String message, ApiResponse response) {
            super.onResult(success, message, response);
            // Starts empty and stays empty when "data" is missing or not a string. The add request
            // is sent either way, whatever success reports.
            String csrfToken = "";
            try {
                csrfToken = response.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The base activity serves as both the request's activity and its tag provider.
            sendAddRingback(csrfToken, getBaseActivity(), getBaseActivity());
        }
    };

    private void sendAddRingback(final String csrfToken, final ActivitiBase activity,
                                 final TagProvider tagProvider) {
        ApiRequest request = new ApiRequest("ringback/add", null, activity, tagProvider);
        request.setMethod(Request.Method.POST);
        // captcha is the field set in submit, so it holds the text typed before the key was
        // requested, not any later edit.
        request.setParams(RequestManager.toParams(Param.of("rbt_code", ringback.code),
                Param.of("_csrf_token", csrfToken), Param.of("captcha", captcha)));

        request.executeForList(new ListCallback(){
            @Override
            public void onStart() {
                activity.showLoading(activity.getString(R.string.msg_download_ringback_waitting),
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the loading dialog cancels the request, passing its resolved
                        // URL as the tag.
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
            }

            @Override
            public void onError(String message) {
                // An error loads a new captcha first, then hides the dialog and shows the message.
                refreshCaptcha();
                activity.hideLoading();
                activity.showMessage(message);

            }

            @Override
            public void onResult(boolean success, String message, ArrayList<BaseModel> items, ApiResponse response) {
                super.onResult(success, message, items, response);
                activity.hideLoading();
                // Only success closes the popup. Otherwise the popup stays open with a fresh
                // captcha and an empty input.
                if (success) {
                    activity.showMessage(message);
                    closePopup();
                } else {
                    refreshCaptcha();
                    activity.showMessage(message);
                }
            }
        });
    }

    /**
     * Hide keyboard.
     */
    private void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Validate captcha; when it is empty, show the message and the keyboard.
     *
     * @return true if the captcha is not empty.
     */
    private boolean validateCaptcha(String captcha, EditText input, String message){
        boolean isvalid = true;
        if (TextUtils.isEmpty(captcha)) {
            getBaseActivity().showMessage(message);
            isvalid = false;
            KeyboardUtils.showKeyboard(getActivity(), input);
        }
        return isvalid;
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePopup();
        }
    };

    /**
     * The cast requires the host activity to be MainActivity; the popup is closed through its
     * popFragment.
     */
    private void closePopup() {
        ((MainActivity)getActivity()).popFragment();
    }
}
