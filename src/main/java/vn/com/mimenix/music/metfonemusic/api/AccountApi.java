/*
 * Wraps the account endpoints and one song lookup in ApiRequest calls, each driving the calling
 * ActivitiBase's progress dialog and messages from its callbacks. Only login and logout change
 * shared state. A successful login stores the Account in MetfoneMusicApplication.account and keeps
 * the username and CSRF token in PreferenceStore and csrfToken. A successful logout clears the
 * account, and both send the same account-change broadcast. In every request, cancelling the
 * progress dialog cancels work tagged with that request's resolved URL, and where a caller
 * callback is accepted it may be null and is told only after this class has updated its own state.
 */
package vn.com.mimenix.music.metfonemusic.api;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Account;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.api.ObjectCallback;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.LoginPreferences;
import vn.com.mimenix.projectbase.util.PreferenceStore;

// api xử lí phần account
public class AccountApi {
    /**
     * Holds the CSRF token of the last successful login; it is set only in login's success branch,
     * to the value the caller passed in, not one read from the response.
     */
    public static String csrfToken;

    public void changeLanguage(String language, final ActivitiBase activity, TagProvider tagProvider) {
        // A null resolver is passed and onResult below ignores the items, so only failures reach
        // the user, through activity.showMessage.
        ApiRequest request = new ApiRequest("change-language", null, activity, tagProvider);
        request.setParams(RequestManager.toParams(
                Param.of("lang", language)));

        request.executeForList(new ListCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                activity.showMessage(error);
            }

            @Override
            public void onResult(boolean success, String error, ArrayList<BaseModel> items, ApiResponse response) {
                super.onResult(success, error, items, response);

            }
        });
    }

    // login
    public void login(final String username, final String password, final String captcha, final String csrfToken, final ActivitiBase activity,
                      TagProvider tagProvider, final ListCallback callback, final boolean shouldCache) {

        // Every JSON item resolves to Account, which is what lets onResult cast each item without
        // checking its type.
        ApiRequest request = new ApiRequest("account/login", new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Account.class;
            }
        }, activity, tagProvider);

        request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
                Param.of("username", username),
                Param.of("password", password),
                Param.of("captcha", captcha),
                Param.of("_csrf_token", csrfToken)
        ));

        request.setShouldCache(false);
        request.executeForList(new ListCallback() {
            @Override
            public void onStart() {
                // The caller's onStart runs only after the progress dialog is shown; dismissing
                // that dialog cancels the in-flight login by its resolved URL.
                activity.showProgress(activity.getString(R.string.msg_login_waitting), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(String error) {
                activity.hideProgress();
                activity.showMessage(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResult(boolean success, String error, ArrayList<BaseModel> items, ApiResponse response) {
                super.onResult(success, error, items, response);
                activity.hideProgress();
                // On success the message field of the response is still shown, and shared state is
                // updated before the caller's callback so the caller already sees the new account.
                if (success) {
                    activity.showMessage(error);
                    AccountApi.csrfToken = csrfToken;
                    // Each item overwrites the account, so the last one in the list wins; an empty
                    // list leaves any earlier account in place while the username and token are
                    // still saved.
                    for (int i = 0; i < items.size(); i++) {
                        MetfoneMusicApplication.account = (Account) items.get(i);
                    }
                    PreferenceStore prefs = PreferenceStore.getInstance(activity);
                    prefs.putString("username", username);
                    LoginPreferences.saveLastLoginName(username, activity);
                    prefs.putString("password", null); // the PIN is not kept: null removes one kept before
                    prefs.putString("_csrf_token", csrfToken);
                    // Receivers of this action learn that the logged-in account changed; logout
                    // sends the same action.
                    activity.sendBroadcast(new Intent("metfone_mucsic_account_change"));
                }

                // The caller hears about success and failure results alike here, while transport
                // errors reach it separately through onError.
                if (callback != null) {
                    callback.onResult(success, error, items, response);
                }
            }
        });
    }

    // logout
    public void logout(final ActivitiBase activity, TagProvider tagProvider) {
        // Logout sends no parameters and no resolver; only the success flag and message of the
        // response are used.
        ApiRequest request = new ApiRequest("account/logout", null, activity, tagProvider);
        request.executeForList(new ListCallback() {
            @Override
            public void onStart() {
                activity.showProgress(activity.getString(R.string.msg_logout_waitting), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
            }

            @Override
            public void onError(String error) {
                activity.hideProgress();
                activity.showMessage(error);
            }

            @Override
            public void onResult(boolean success, String error, ArrayList<BaseModel> items, ApiResponse response) {
                super.onResult(success, error, items, response);
                activity.hideProgress();
                // The server's message is shown whether or not the logout succeeded.
                activity.showMessage(error);

                if (success) {
                    MetfoneMusicApplication.account = null;
                    activity.sendBroadcast(new Intent("metfone_mucsic_account_change"));
                    // After the account is cleared, the menu back stack is emptied and the main
                    // menu rebuilt; the cast needs the activity to be a MainActivity, otherwise it
                    // throws ClassCastException.
                    MenuStackManager.getInstance().clear();
                    ((MainActivity) activity).refreshMainMenu();
                }
            }
        });
    }

    /**
     * Calls auth/randomkey and reports only the outcome: the caller gets an empty string as its
     * message plus the response, never the parsed object.
     */
    public void requestRandomKey(final ActivitiBase activity, TagProvider tagProvider, final DefaultApiCallback callback) {
        ApiRequest request = new ApiRequest("auth/randomkey", null, activity, tagProvider);
        request.executeWithCallback(new ObjectCallback() {
            @Override
            public void onStart() {
                activity.showProgress(activity.getString(R.string.msg_validate), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                activity.hideProgress();
                activity.showMessage(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResult(boolean success, BaseModel object, ApiResponse response) {
                super.onResult(success, object, response);
                activity.hideProgress();
                if (callback != null) {
                    callback.onResult(success, "", response);
                }
            }
        });
    }

    // gửi username và captcha lên account/pin
    public void requestPin(final ActivitiBase activity, TagProvider tagProvider, final String username, final String captcha, final DefaultApiCallback callback) {
        // The username and captcha are posted to account/pin; unlike login, no CSRF token is sent.
        ApiRequest request = new ApiRequest("account/pin", null, activity, tagProvider);
        request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
                Param.of("username", username),
                Param.of("captcha", captcha)
        ));
        request.executeWithCallback(new ObjectCallback() {
            @Override
            public void onStart() {
                activity.showProgress(activity.getString(R.string.msg_validate), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                activity.hideProgress();
                activity.showMessage(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResult(boolean success, BaseModel object, ApiResponse response) {
                super.onResult(success, object, response);
                activity.hideProgress();
                if (callback != null) {
                    // The server's error message is forwarded as the message for success and
                    // failure alike, so response must be non-null here.
                    callback.onResult(success, response.errorMessage, response);
                }
            }
        });
    }

    /**
     * Looks up one song by id, then plays it and opens the player screen.
     */
    public void getSongDetail(final String songId, final ActivitiBase activity, TagProvider tagProvider) {

        ApiRequest request = new ApiRequest("song/detail", new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Song.class;
            }
        }, activity, tagProvider);

        request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(
                Param.of("id", songId)));
        request.setShouldCache(false);
        request.executeForList(new ListCallback() {
            @Override
            public void onStart() {
                activity.showProgress(activity.getString(R.string.msg_login_waitting), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
            }

            @Override
            public void onError(String error) {
                activity.hideProgress();
                activity.showMessage(error);
            }

            @Override
            public void onResult(boolean success, String extra, ArrayList<BaseModel> items, ApiResponse response) {
                super.onResult(success, extra, items, response);
                activity.hideProgress();
                if (success) {
                    // Each returned song is played as its own one-item list from index 0, and a
                    // PlayerScreenFragment3 is pushed for it; an empty list does nothing and shows
                    // no message.
                    for (int i = 0; i < items.size(); i++) {
                        Song song = (Song) items.get(i);
                        ArrayList<Song> songs = new ArrayList<>();
                        songs.add(song);
                        PlayerManager.playSongList(songs, 0, activity);
                        ((MainActivity) activity).pushFragment(new PlayerScreenFragment3(), null);
                    }
                } else {
                    // On failure the extra string from the response is what the user sees.
                    activity.showMessage(extra);
                }

            }
        });
    }
}
