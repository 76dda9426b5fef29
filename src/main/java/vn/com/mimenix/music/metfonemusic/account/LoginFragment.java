/*
 * Signs a user in with username, password and captcha in two requests: a random key is fetched
 * first, then the login call is made with that key. attemptLogin checks the three fields in order,
 * stores their text in the username, password and captcha fields and calls requestToken.
 * tokenCallback then passes the key to loginWithToken, which reads those stored fields, and
 * loginCallback handles the outcome. A failed login shows the server message with any detail it
 * carries, moves the keyboard to the field the detail points at and loads a new captcha. The
 * get-PIN button opens GetPinFragment on top of this screen.
 */
package vn.com.mimenix.music.metfonemusic.account;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

public class LoginFragment extends BaseFragment {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private Button loginButton;
    private Button getPinButton;
    private ImageView refreshCaptchaView;
    private ImageView captchaImage;
    private TextView forgetPasswordNote;

    private String username;
    private String password;
    private String captcha;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("Fragment login");
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.login), true);

        getPinButton = (Button) rootView.findViewById(R.id.btn_getPin);
        refreshCaptchaView = (ImageView) rootView.findViewById(R.id.iv_refresh_catpcha);
        usernameInput = (EditText) rootView.findViewById(R.id.user_name);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
        loginButton = (Button) rootView.findViewById(R.id.btnLoin);
        captchaImage = (ImageView) rootView.findViewById(R.id.iv_catpcha_login);
        captchaInput = (EditText) rootView.findViewById(R.id.catpcha_login);
        forgetPasswordNote = (TextView) rootView.findViewById(R.id.tv_forget_passwork_note);

        // The millisecond timestamp in sid makes each captcha URL unique, so a new image is
        // fetched instead of a cached one.
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);

        refreshCaptchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        // The username field gets focus and the keyboard is forced open on entry; onDestroy hides
        // it again.
        usernameInput.requestFocus();
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the captcha field runs the same path as the login button; only Done is
                // consumed, other actions return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    handled = true;
                }
                return handled;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });


        // The note string is parsed as HTML so its markup shows as formatted text rather than raw
        // tags.
        forgetPasswordNote.setText(Html.fromHtml(getString(R.string.forget_passwork)));
        // GetPinFragment is added over this screen; when it goes back after success, this screen
        // resumes and onResume puts the login title back.
        getPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).addFragment(new GetPinFragment(), null);
            }
        });
    }

    /**
     * Loads a new captcha and clears the answer; loginCallback calls it after every failed result
     * and every error, so each retry pairs a new image with a new answer.
     */
    public void refreshCaptcha() {
        ImageLoader.getInstance().displayImage(getString(com.mimenix.custom.videoview.R.string.base_url) + "captcha?sid=" + System.currentTimeMillis(), captchaImage);
        captchaInput.getText().clear();
    }

    private void attemptLogin() {
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        captcha = captchaInput.getText().toString();

        boolean valid = true;

        // The first empty field wins: with username "abc" and both password and captcha empty,
        // only the password message is shown and the keyboard opens on the password field.
        if (valid && !validateField(username, usernameInput, getString(R.string.user_phone_empty))) {
            valid = false;
        }

        if (valid && !validateField(password, passwordInput, getString(R.string.password_empty))) {
            valid = false;
        }

        if (valid && !validateField(captcha, captchaInput, getString(R.string.captcha_empty))) {
            valid = false;
        }

        if (valid) {
            hideKeyboard();
            requestToken();
        }
    }

    /**
     * Returns false for null or empty text after showing errorMessage and opening the keyboard on
     * input.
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
     * Hides the keyboard through the focused view's window token; skipped when no view has focus.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * First step of the login: it asks only for the random key, and the login request waits until
     * tokenCallback receives it.
     */
    private void requestToken() {
        new AccountApi().requestRandomKey(getBaseActivity(), this, tokenCallback);
    }

    /**
     * Reads the username, password and captcha that attemptLogin stored, so it must not run before
     * attemptLogin has filled them.
     */
    private void loginWithToken(String token) {
        AccountApi api = new AccountApi();
        api.login(username, password, captcha, token, getBaseActivity(), this, loginCallback, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.login), true);
    }

    @Override
    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    // Logs in with the key from the "data" node, or with an empty key if it is missing
    private DefaultApiCallback tokenCallback = new DefaultApiCallback() {
        @Override
        public void onResult(boolean success, String message, ApiResponse json) {
            super.onResult(success, message, json);
            String key = "";
            try {
               key = json.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginWithToken(key);
        }
    };

    /**
     * onError only adds a captcha refresh after the base handling, so a retry needs the newly
     * loaded image.
     */
    private ListCallback loginCallback = new ListCallback() {
        @Override
        public void onError(String error) {
            super.onError(error);
            refreshCaptcha();
        }

        @Override
        public void onResult(boolean success, String message, ArrayList<BaseModel> arrayList, ApiResponse json) {
            super.onResult(success, message, arrayList, json);
            if (success) {
                // With entries on the fragment back stack, the back press returns to the previous
                // screen; with none, the top entry of MenuStackManager is popped and the keyboard
                // hidden.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    ((MainActivity) getActivity()).onBackPressed();
                } else {
                    MenuStackManager.getInstance().popMenu();
                    hideKeyboard();
                }
            } else {
                // Append the server's error details to the message and focus the field they refer to
                try {
                    // A missing errorCode or a data node that is absent or not an array throws
                    // JSONException, which skips to the catch, and the message is then shown
                    // unchanged.
                    String errorCode = json.getString("errorCode");
                    JSONArray data = json.getJSONArray("data");

                    // Only the first entry of data is read; an empty array leaves the message as
                    // it came.
                    if (data.length() > 0) {
                        JSONObject requestError = data.getJSONObject(0);
                        // For errorCode "1", crbtDescription is appended after ": ", and
                        // crbtReturnCode "301001" focuses the username field while "301003"
                        // focuses the password field; any other return code moves no focus.
                        if (errorCode.equals("1")) {
                            if (requestError.has("crbtDescription")) {
                                message += ": " +requestError.getString("crbtDescription");
                            }
                            if (requestError.has("crbtReturnCode")) {
                                if (requestError.getString("crbtReturnCode").equals("301001")) {
                                    KeyboardUtils.showKeyboard(getActivity(), usernameInput);
                                } else if (requestError.getString("crbtReturnCode").equals("301003")) {
                                    KeyboardUtils.showKeyboard(getActivity(), passwordInput);
                                }
                            }
                        } else if (errorCode.equals("9998")) {
                            // For errorCode "9998" a username detail is taken before a captcha
                            // detail; message "Login failed" with data [{"captcha":"invalid"}]
                            // becomes "Login failed: invalid" and the keyboard opens on the
                            // captcha field.
                            if (requestError.has("username")) {
                                message += ": " + requestError.getString("username");
                                KeyboardUtils.showKeyboard(getActivity(), usernameInput);
                            } else if (requestError.has("captcha")) {
                                message += ": " + requestError.getString("captcha");
                                KeyboardUtils.showKeyboard(getActivity(), captchaInput);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The toast is shown for every failed result, with or without added detail, and
                // the captcha refresh that follows also clears the answer field.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                refreshCaptcha();
            }
        }
    };
}
