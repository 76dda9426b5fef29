/*
 * Lets the user copy a ringback to a phone number, guarded by a captcha. initViews loads the
 * captcha image and wires both the copy button and the captcha field's Done key to submit. submit
 * checks that both fields are non-empty, stores them in fields and asks AccountApi for a random
 * key. copyListener receives that key and calls sendCopyRequest, which posts phone, captcha and
 * key to ringback/copy. A successful reply opens RingbackCopyFragment with the returned ringbacks;
 * a failed one shows the server message, sometimes extended with per-field errors, and loads a
 * fresh captcha.
 */
package vn.com.mimenix.music.metfonemusic.account;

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
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

public class CopyRingbackFragment extends BaseFragment {
	private EditText phoneNumberEdit;
	private EditText captchaEdit;
	private ImageView captchaImage;
	private ImageView refreshCaptchaButton;
	private Button copyButton;

	/**
	 * Set by submit and read later by copyListener and sendCopyRequest after the key request
	 * returns, so they must be filled before requestCopy runs.
	 */
	private String	phoneNumber;
	private String captcha;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_copy_ringback;
	}

	@Override
	protected void initViews() {
		Analytics.getInstance(getActivity()).trackScreen("fragment user copy ringback");
		((MainActivity)getActivity()).setToolbarTitle(getString(R.string.main_menu_copy_ringback), true);

		refreshCaptchaButton = (ImageView)rootView.findViewById(R.id.iv_refresh_catpcha_copy);
		phoneNumberEdit = (EditText) rootView.findViewById(R.id.edti_phone_number);
		captchaImage = (ImageView) rootView.findViewById(R.id.iv_catpcha_copy);
		copyButton = (Button) rootView.findViewById(R.id.btnCopy);
		captchaEdit = (EditText) rootView.findViewById(R.id.catpcha_copy);
        // Using the current time as sid gives every load a distinct URL, so the image loader
        // fetches a new captcha instead of reusing a cached one.
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(),captchaImage);
        refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reloadCaptcha();
			}
		});
		// Focus goes to the phone field and the soft keyboard is forced open, so the user can type
		// at once.
		phoneNumberEdit.requestFocus();
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
		captchaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				// Only the Done action submits; other editor actions return false and keep their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
					return true;
				}
				return false;
			}
		});
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}
	
    /**
     * Called from the refresh icon, from onResume and after every failed copy; it also clears the
     * typed captcha so the field starts empty for the new image.
     */
    public void reloadCaptcha(){
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        captchaEdit.getText().clear();
    }
	
	private void submit(){
		phoneNumber = phoneNumberEdit.getText().toString();
		captcha = captchaEdit.getText().toString();
		
		// The && short-circuits: an empty phone number shows its own message and focuses that
		// field without checking the captcha, so only one message appears at a time.
		if(validateInput(phoneNumber, phoneNumberEdit,getString(R.string.user_phone_empty)) &&
				validateInput(captcha, captchaEdit, getString(R.string.captcha_empty))){
			hideKeyboard();
			requestCopy();
		}
	}

	/**
	 * This call only fetches the random key; copyListener sends the actual copy request once the
	 * key arrives.
	 */
	private void requestCopy() {
		new AccountApi().requestRandomKey(getBaseActivity(), this, copyListener);
	}

	// Receives the CSRF token, then sends the copy request
	private DefaultApiCallback copyListener = new DefaultApiCallback() {
		@Override
		public void onResult(boolean success, String message, ApiResponse response) {
			super.onResult(success, message, response);
			// If the reply has no data string, the key stays empty; the copy request is sent
			// either way, because the success flag is not checked here.
			String key = "";
			try {
				key = response.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCopyRequest(key,phoneNumber, captcha,getBaseActivity(), CopyRingbackFragment.this);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the captcha loaded in initViews is fetched
		// again and the typed answer is cleared.
		reloadCaptcha();
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike; on failure the message is shown and the keyboard
	 * opened on the given field before returning false.
	 */
	private boolean validateInput(String input, EditText edit, String message){
		boolean isValid = true;
		if(TextUtils.isEmpty(input)){
			isValid = false;
			
			getBaseActivity().showMessage(message);
			KeyboardUtils.showKeyboard(getActivity(), edit);
		}
		return isValid;
	}
	
	private void hideKeyboard(){
		// With no focused view there is no window token to use, so the keyboard is left as it is.
		View view = getActivity().getCurrentFocus();
		if(view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    public void sendCopyRequest(String key,final String phoneNumber,String captcha,final ActivitiBase activity, TagProvider provider){
        // The resolver gives every item of the reply the Ringback class and the type
        // type_ringback_copy.
        final ApiRequest request = new ApiRequest("ringback/copy", new ItemTypeResolver() {
            @Override public Class getModelClass(JSONObject item) {
                return Ringback.class;
            }

            @Override
            public int getModelType(BaseModel item) {
                return R.string.type_ringback_copy;
            }
        }, activity, provider);
        // The phone value is read from the phoneNumber field that submit filled; captcha and token
        // come from the arguments.
        request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
                Param.of("phone", this.phoneNumber),
                Param.of("captcha", captcha),
                Param.of("_csrf_token", key)));
        request.executeForList(new ListCallback() {
            @Override public void onStart() {
                activity.showProgress(activity.getString(R.string.msg_copy_ringback_waitting),
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the progress dialog cancels requests tagged with this
                                // request's resolved URL.
                                RequestManager.getInstance().cancelByTag(request.resolveUrl());
                            }
                        });
            }

            @Override
            public void onError(String message) {
                activity.hideProgress();
                activity.showMessage(message);
                reloadCaptcha();
            }

            @Override
            public void onResult(boolean success, String message, ArrayList<BaseModel> result, ApiResponse response) {
                super.onResult(success, message, result, response);
                activity.hideProgress();

                if(success){
					// Each result can be cast to Ringback because the resolver maps every item to
					// that class; the list and the server message then open RingbackCopyFragment
					// on MainActivity.
					ArrayList<Ringback> data = new ArrayList<Ringback>();
					for(int i = 0; i< result.size(); i++){
						data.add((Ringback) result.get(i));
					}

					((MainActivity)getActivity()).addFragment(new RingbackCopyFragment(data, message), null);
                }else{
                    try {
                        String errorCode = response.getString("errorCode");

                        // Only for error code "9998" is data read as an object of per-field
                        // messages. Example: message "Error" with data
                        // {"phone_number":"A","captcha":"B"} becomes "Error: A\nB" and the
                        // keyboard opens on the phone field; with only a captcha entry it becomes
                        // "Error: B" and the captcha field gets the keyboard.
                        if(errorCode.equals("9998")){
                            JSONObject requestError = response.getJSONObject("data");
                            if(requestError.has("phone_number")){
                                message += ": " + requestError.getString("phone_number");
                                if(requestError.has("captcha")){
                                    message += "\n" + requestError.getString("captcha");
                                }
                                KeyboardUtils.showKeyboard(getActivity(), phoneNumberEdit);
                            }else if(requestError.has("captcha")){
                                message += ": " + requestError.getString("captcha");
                                KeyboardUtils.showKeyboard(getActivity(), captchaEdit);
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // A missing errorCode or non-object data throws JSONException, which is
                    // swallowed, so the plain server message is shown; a new captcha follows in
                    // every failure case.
                    activity.showMessage(message);
                    reloadCaptcha();
                }
            }
        });
    }

}
