/*
 * Shows the ringback service's state and lets the user pause, reactivate or unsubscribe from it,
 * each action guarded by a captcha. initViews loads the captcha and calls loadServiceStatus, whose
 * reply sets isActive and isRegistered, labels the toggle button and only then attaches the button
 * listeners. Each of the three actions reads the captcha into captchaText, fetches a random key
 * through AccountApi, and its listener posts captcha and key to the matching ringback endpoint.
 * Successful pause and activate replies flip isActive and the button label; a successful
 * unsubscribe clears the stored account and refreshes the main menu.
 */
package vn.com.mimenix.music.metfonemusic.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.api.ObjectCallback;
import vn.com.mimenix.projectbase.storage.DataStore;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

public class ManageServicesFragment extends BaseFragment{
	private Button unsubscribeButton;
	private Button toggleServiceButton;
	private ImageView captchaImage;
	private ImageView refreshCaptchaButton;
	private EditText captchaEdit;
	
	/**
	 * Written by pauseService, activateService and unsubscribe before the key request, and read by
	 * the listeners when the key arrives, so it holds the captcha typed at the moment of the
	 * click.
	 */
	private String captchaText;
	/**
	 * Set by loadServiceStatus and flipped by successful activate and pause replies; it decides
	 * what the toggle button does on its next click.
	 */
	boolean isActive = false;
	boolean isRegistered = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_manage_services;
	}

	@Override
	protected void initViews() {
		Analytics.getInstance(getActivity()).trackScreen("FragmentUserManageServices");
		((MainActivity)getActivity()).setToolbarTitle(getString(R.string.manage_service), true);

		captchaEdit = (EditText) rootView.findViewById(R.id.edit_catpcha_service);
		refreshCaptchaButton = (ImageView)rootView.findViewById(R.id.iv_refresh_catpcha_service);
		captchaImage = (ImageView) rootView.findViewById(R.id.iv_catpcha_service);
		toggleServiceButton = (Button) rootView.findViewById(R.id.btnPauseService);
		unsubscribeButton = (Button) rootView.findViewById(R.id.btnUnsubscribe);
		ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reloadCaptcha();
			}
		});
        // Until this reply arrives neither button has a click listener, so taps made before then
        // do nothing.
        loadServiceStatus(getBaseActivity(), getBaseActivity());
	}

	private void loadServiceStatus(ActivitiBase activity, TagProvider tagProvider){
		// No item resolver is passed; the reply is read straight from the raw response's data
		// object.
		ApiRequest request = new ApiRequest("account/serviceStatus", null, activity, tagProvider);
		request.executeWithCallback(new ObjectCallback() {
			@Override
			public void onStart() {
				activity.showProgress(activity.getString(R.string.msg_validate),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								RequestManager.getInstance().cancelByTag(request.resolveUrl());
							}
						});
			}

			@Override
			public void onError(String message) {
				super.onError(message);
				activity.hideProgress();
				activity.showMessage(message);
			}

			@Override
			public void onResult(boolean success, BaseModel result, ApiResponse response) {
				super.onResult(success, result, response);
				activity.hideProgress();

				try {
					JSONObject jsonObject = response.getJSONObject("data");
					// getBoolean throws if a key is missing or not a boolean; the catch then skips
					// the rest of the try, including the listener setup, and both buttons stay
					// without listeners.
					isActive = jsonObject.getBoolean("actived");
					isRegistered = jsonObject.getBoolean("registered");

					if(isActive == true){
						toggleServiceButton.setText(R.string.pause_service);
					}else {
						toggleServiceButton.setText(R.string.bt_active_service);
					}

					if(isRegistered == true){
						unsubscribeButton.setEnabled(true);
					}else{
						unsubscribeButton.setEnabled(false);
						unsubscribeButton.setBackgroundResource(R.color.button_unselect);
					}

					toggleServiceButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// isActive is read at click time, not when the listener is attached,
							// so later successful pause or activate replies change what the next
							// click does.
							if (isActive == true) {
								pauseService();
							} else {
								activateService();
							}
						}
					});

					unsubscribeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							unsubscribe();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * An empty captcha shows a message and stops here, so no key request is made.
	 */
	private void pauseService(){
		captchaText = captchaEdit.getText().toString();

		if(validateInput(captchaText, captchaEdit, getString(R.string.captcha_empty))){
			hideKeyboard();
			sendPauseRequest();
		}
	}

	private void activateService(){
		captchaText = captchaEdit.getText().toString();

		if(validateInput(captchaText, captchaEdit, getString(R.string.captcha_empty))){
			hideKeyboard();
			sendActivateRequest();
		}
	}

	/**
	 * Like the pause and unsubscribe senders, this only fetches the random key; the matching
	 * listener sends the real request.
	 */
	private void sendActivateRequest(){
		new AccountApi().requestRandomKey(getBaseActivity(), this, activateListener);
	}

	private void sendUnsubscribeRequest(){
		new AccountApi().requestRandomKey(getBaseActivity(), this, unsubscribeListener);
	}
	private void sendPauseRequest(){
		new AccountApi().requestRandomKey(getBaseActivity(), this, pauseListener);
	}

	// Each listener receives the CSRF token, then sends its service request
	private DefaultApiCallback activateListener = new DefaultApiCallback() {
		@Override
		public void onResult(boolean success, String message, ApiResponse response) {
			super.onResult(success, message, response);
			// If data is absent, the key stays empty and the request is still sent, since the
			// success flag is not checked here.
			String key = "";
			try {
				key = response.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activateServiceRequest(key, captchaText, getBaseActivity(), getBaseActivity());
		}
	};

	private DefaultApiCallback unsubscribeListener = new DefaultApiCallback() {
		@Override
		public void onResult(boolean success, String message, ApiResponse response) {
			super.onResult(success, message, response);
			String key = "";
			try {
				key = response.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Uses captchaText as stored by unsubscribe, which ran before the key request.
			unsubscribeServiceRequest(key, captchaText, getBaseActivity(), getBaseActivity());
		}
	};

	private DefaultApiCallback pauseListener = new DefaultApiCallback() {
		@Override
		public void onResult(boolean success, String message, ApiResponse response) {
			super.onResult(success, message, response);
			String key = "";
			try {
				key = response.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pauseServiceRequest(key, captchaText, getBaseActivity(), getBaseActivity());
		}
	};
	private void unsubscribe(){
		captchaText = captchaEdit.getText().toString();

		if(validateInput(captchaText, captchaEdit, getString(R.string.captcha_empty))){
			hideKeyboard();
			sendUnsubscribeRequest();
		}
	}

    /**
     * Called after every result and error of the three service requests; the typed captcha is
     * cleared each time.
     */
    public void reloadCaptcha(){
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        captchaEdit.getText().clear();
    }

	/**
	 * Null or empty input fails; the message is shown and the keyboard opened on the given field.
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
		View view = getActivity().getCurrentFocus();
		if(view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void activateServiceRequest(String csfrtoken,String captcha,final ActivitiBase activity, TagProvider provider) {
        // Posts captcha and token with no item resolver; only the success flag, the message and
        // the raw response are used.
        final ApiRequest request = new ApiRequest("ringback/activateservice", null, activity, provider);
        request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
				Param.of("captcha", captcha),
				Param.of("_csrf_token", csfrtoken)));
        request.executeForList(new ListCallback() {
            @Override
            public void onStart() {
                activity.showProgress(activity.getString(R.string.msg_pause_service_ringback_waitting),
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
					// A successful activation marks the service active and relabels the toggle, so
					// the next click pauses it.
					isActive = true;
					toggleServiceButton.setText(R.string.pause_service);
                    activity.showMessage(message);
                }else{
                    try {
                        String errorCode = response.getString("errorCode");
                        // Here data is read as an array and only its first element is inspected;
                        // if data is an object or missing, getJSONArray throws and the catch
                        // leaves the message unchanged.
                        JSONArray jsonDataList = response.getJSONArray("data");

                        if(jsonDataList.length() > 0){
                            JSONObject requestError = jsonDataList.getJSONObject(0);
                            // The captcha entry is appended only for error code "9998": message
                            // "Error" with data [{"captcha":"B"}] becomes "Error: B".
                            if(errorCode.equals("9998")){
                                if(requestError.has("captcha")){
                                    message += ": " + requestError.getString("captcha");
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    activity.showMessage(message);
                }

                // Runs for both outcomes, so a fresh captcha is loaded after success as well as
                // after failure.
                reloadCaptcha();
            }
        });
	}

	private void pauseServiceRequest(String csfrtoken,String captcha,final ActivitiBase activity, TagProvider provider) {
		final ApiRequest request = new ApiRequest("ringback/pauseservice", null, activity, provider);
		request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
				Param.of("captcha", captcha),
				Param.of("_csrf_token", csfrtoken)));
		request.executeForList(new ListCallback() {
			@Override
			public void onStart() {
				activity.showProgress(activity.getString(R.string.msg_pause_service_ringback_waitting),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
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
					activity.showMessage(message);
					// A successful pause marks the service inactive and relabels the toggle, so
					// the next click activates it.
					isActive = false;
					toggleServiceButton.setText(R.string.bt_active_service);
				}else{
					try {
						String errorCode = response.getString("errorCode");
						// Parsed the same way as the activate reply: first array element only,
						// captcha entry only, and only for "9998".
						JSONArray jsonDataList = response.getJSONArray("data");

						if(jsonDataList.length() > 0){
							JSONObject requestError = jsonDataList.getJSONObject(0);
							if(errorCode.equals("9998")){
								if(requestError.has("captcha")){
									message += ": " + requestError.getString("captcha");
								}
							}
						}
					} catch (JSONException e) {
					}
					activity.showMessage(message);
				}

				reloadCaptcha();
			}
		});
	}

	private void unsubscribeServiceRequest(String csfrtoken,String captcha,final ActivitiBase activity, TagProvider provider) {
		final ApiRequest request = new ApiRequest("ringback/unsubscribeservice", null, activity, provider);
		request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
				Param.of("captcha", captcha),
				Param.of("_csrf_token", csfrtoken)));
		request.executeForList(new ListCallback() {
			@Override
			public void onStart() {
				activity.showProgress(activity.getString(R.string.msg_unsubscribe_service_ringback_waitting),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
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
					activity.showMessage(message);

					// Success clears the signed-in account, broadcasts the account-change action,
					// clears DataStore and refreshes the main menu; the cast requires the hosting
					// activity to be MainActivity.
					MetfoneMusicApplication.account = null;
					activity.sendBroadcast(new Intent("metfone_mucsic_account_change"));
					DataStore.getInstance().clear();
					((MainActivity)activity).refreshMainMenu();
				}else{
					// Failures show the server message as is, without reading errorCode or
					// per-field data.
					activity.showMessage(message);
				}

				reloadCaptcha();
			}
		});
	}
}
