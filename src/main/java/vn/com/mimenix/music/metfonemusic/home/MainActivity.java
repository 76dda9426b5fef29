/*
 * Acts as the home screen on top of HomeActivityBase: it supplies the main menu drawer and keeps
 * the action bar, options menu and bottom mini player in step with whatever fragment fills the
 * content container. Account state lives in MetfoneMusicApplication.account. Both the number
 * detection started in onCreate and onSessionExpired send the account-change broadcast, which
 * makes the drawer rebuild its menu. Pages opened with pushFragment sit on a local stack together
 * with the title they covered. onBackPressed unwinds full-screen video, that stack, the fragment
 * back stack and the menu stack before it offers to exit.
 */
package vn.com.mimenix.music.metfonemusic.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.api.MsisdnDetectApi;
import vn.com.mimenix.music.metfonemusic.account.RingbackDetailFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuFragment;
import vn.com.mimenix.music.metfonemusic.home.search.SearchController;
import vn.com.mimenix.music.metfonemusic.model.Account;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.metfonemusic.songPlayer.BottomMiniPlayer;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.metfonemusic.songPlayer.screen_player.PlayerScreenFragment3;
import vn.com.mimenix.music.metfonemusic.splash.SplashActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.homescreen.BackPressListener;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.homescreenV1.NavigationDrawerMenuFragment;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.net.ResponseMarker;
import vn.com.mimenix.projectbase.net.request.StringResponseListener;
import vn.com.mimenix.projectbase.util.FragmentSwitcher;

public class MainActivity extends HomeActivityBase {

	private SearchController searchController;
	/**
	 * Looked up in onCreate and still null when onCreate returns early, so refreshMiniPlayer,
	 * hideMiniPlayer and showMiniPlayer check it before use.
	 */
	private BottomMiniPlayer miniPlayer;

	private MenuItem optionsMenuItem;

	/**
	 * Maps a fragment's fully qualified class name to whether the search menu is built while that
	 * fragment is shown; a name absent from the map counts as shown. onCreateOptionsMenu refills
	 * it on each call, and put only overwrites existing keys, so it keeps eleven entries.
	 */
	private HashMap<String, Boolean> fragmentMenuVisibility = new HashMap<>();

	/**
	 * Created with the activity and handed to the base class as the drawer, so refreshMainMenu and
	 * onBackPressed act on the instance the drawer shows.
	 */
	private MainMenuFragment mainMenuFragment = new MainMenuFragment();

	// set Main menu
	@Override
	protected NavigationDrawerMenuFragment createNavigationDrawer() {
		return mainMenuFragment;
	}

	@Override
	protected Intent createHomeIntent() {
		return new Intent(this, SplashActivity.class);
	}

	@Override
	protected void onContentFragmentChanged(Fragment fragment) {
		// rebuilt once the screen change queued before this call is carried out: the menu follows the new screen
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				supportInvalidateOptionsMenu();
			}
		});
		// The four detail screens get the whole window, so both the action bar and the mini player
		// go. RingbackDetailFragment only hides the mini player and leaves the action bar as it
		// was. Every other screen restores both.
		if (fragment instanceof AlbumDetailFragment || fragment instanceof PlayerScreenFragment3
				|| fragment instanceof VideoDetailFragment || fragment instanceof SingerDetailFragment) {
			//disable mini player at Playerscreen, videodetail, Singerdetail
			getSupportActionBar().hide();
			hideMiniPlayer();
		} else if (fragment instanceof RingbackDetailFragment) {
			hideMiniPlayer();
		} else {
			getSupportActionBar().show();
			showMiniPlayer();
		}
	}

	@Override
	public void onSessionExpired(ResponseMarker marker) {
		showMessage(R.string.section_timeout);
		// The account is cleared before the broadcast so accountChangeReceiver sees the signed-out
		// state. The menu stack is emptied before refreshMainMenu so no earlier submenu is left on
		// it.
		MetfoneMusicApplication.account = null;
		sendBroadcast(new Intent("metfone_mucsic_account_change"));
		MenuStackManager.getInstance().clear();
		refreshMainMenu();
	}

	/**
	 * Registered in onCreate and removed in onDestroy. Each account-change broadcast, from
	 * loadAccount or onSessionExpired, makes the drawer set up its menu again.
	 */
	private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			navigationDrawer.setUpMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports the app was killed, all setup below is skipped, including
		// the receiver registration; onDestroy checks the same flag.
		if (isAppKilled) {
			return;
		}

		// make Actionbar
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.color_primary)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			int statusColor = getResources().getColor(R.color.statusbar_bg);
			// On API 21 and later the window draws its own system bar backgrounds unless both the
			// status colour and the current navigation bar colour are pure black.
			// setStatusBarColor only takes effect while that flag is set.
			if (statusColor == Color.BLACK && getWindow().getNavigationBarColor() == Color.BLACK) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			} else {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			}
			window.setStatusBarColor(statusColor);
		}

		miniPlayer = (BottomMiniPlayer) this.findViewById(R.id.bottom_player);
		searchController = new SearchController(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("metfone_mucsic_account_change");
		registerReceiver(accountChangeReceiver, filter);

		refreshMiniPlayer();

		// The detection request starts on a new thread, so onCreate returns without waiting and
		// the account arrives later through the broadcast.
		new Thread() {
			@Override
			public void run() {
				loadAccount();
			}
		}.start();
	}

	/**
	 * onStart and onError do nothing, so a failed request leaves the account as it was.
	 */
	private void loadAccount() {
		StringResponseListener listener = new StringResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError(String error) {
			}

			@Override
			public void onResult(boolean success, String errorMsg, ApiResponse response) {
				// Stays an empty object when data is not a JSON array or the array is empty. For
				// data [{...},{...}] only the first object is kept.
				JSONObject resultObj = new JSONObject();
				try {
					JSONArray jsonArray = new JSONArray(response.data);
					resultObj = jsonArray.getJSONObject(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (success) {
					MetfoneMusicApplication.account = new Gson().fromJson(resultObj.toString(), Account.class);
					sendBroadcast(new Intent("metfone_mucsic_account_change"));
				}
			}
		};
		MsisdnDetectApi detectApi = new MsisdnDetectApi();
		detectApi.detectMsisdn(listener, this, this);
	}

	public void refreshMiniPlayer() {
		if (miniPlayer != null)
			miniPlayer.updateSongInfo();
	}

	public void hideMiniPlayer() {
		if (miniPlayer != null)
			miniPlayer.setForceHide(true);
	}

	public void showMiniPlayer() {
		if (miniPlayer != null)
			miniPlayer.setForceHide(false);
	}

	public int getVideoPlayerFrameId() {
		return vn.com.mimenix.projectbase.R.id.frame_video_player;
	}

	public void refreshMainMenu() {
		mainMenuFragment.publishMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
		// ignore all fragment
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.account.LoginFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.group.time.GroupListFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.group.time.GroupMembersFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.group.time.RingbackSelectFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.group.time.GroupTimeFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.account.CopyRingbackFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.account.ManageServicesFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.account.RingbackCollectionFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.account.RingbackDetailFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.about.AboutListFragment", Boolean.valueOf(false));
		fragmentMenuVisibility.put("vn.com.mimenix.music.metfonemusic.about.AboutDetailFragment", Boolean.valueOf(false));
		// Search is set up when the container is empty, the fragment's class is unlisted, or its
		// entry is true. With RingbackDetailFragment shown, its entry is false and no search is
		// added. The Boolean is unboxed only after the null check, so an unlisted class never
		// throws.
		if (fragment == null
				|| fragmentMenuVisibility.get(fragment.getClass().getName()) == null
				|| fragmentMenuVisibility.get(fragment.getClass().getName())) {
			searchController.setupSearchMenu(menu, getMenuInflater());
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void setMenuItemVisible(boolean visible){
		if(optionsMenuItem != null){
			this.optionsMenuItem.setVisible(visible);
		}
	}

	@Override
	protected boolean showFragment(Fragment fragment, Bundle arguments, boolean isMainFragment) {
		// The drawer is closed first so a menu choice never leaves it open over the new screen.
		// The result is isMainFragment itself, not the base class's result.
		navigationDrawer.closeDrawer();
		// a screen of the content container is shown on top: the pages pushed over it close
		while (fragmentStack.size() > 0) {
			popFragment();
		}
		super.showFragment(fragment, arguments, isMainFragment);
		return isMainFragment;
	}

	/**
	 * Pops the back stack only when the container holds a VideoDetailFragment, and reports whether
	 * it did.
	 */
	public boolean closeVideoPlayerFragment() {
		Fragment video = getSupportFragmentManager().findFragmentById(getContainerId());
		boolean closed = false;
		if (video instanceof VideoDetailFragment) {
			getSupportFragmentManager().popBackStack();
			closed = true;
		}
		return closed;
	}


	@Override
	public void onBackPressed() {
		// The first step that applies handles back: leave video full screen, pop a pushed page,
		// pop the back stack, step back in the menu stack, or let a listener consume it. Otherwise
		// the app asks to exit once at most one back stack entry is left.
		Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
		if (fragment instanceof VideoDetailFragment) {
			VideoDetailFragment videoFragment = (VideoDetailFragment) fragment;
			if (videoFragment != null&&videoFragment.isVideoFullScreen()) {
				videoFragment.exitFullScreen();
				return;
			}
		}
		if (fragmentStack != null && fragmentStack.size() > 0) {
			popFragment();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else if (MenuStackManager.getInstance().popMenu()) {
			this.mainMenuFragment.createMenuAdapter();
		} else {
			if (backPressListeners != null) {
				for (BackPressListener backPressListener : backPressListeners) {
					if (backPressListener.handleBackPressed()) {
						return;
					}
				}
			}
			// A menu stack pop here is announced by local broadcast instead of rebuilding the
			// adapter directly.
			if (MenuStackManager.getInstance().popMenu()) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("base_main_menu_change_1205"));
			} else if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
				// ket thu ung dung
				showExitDialog();
			}
		}
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NhacAlertDialogStyle);
		builder.setMessage(R.string.exit_app_dialog_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The player service is closed only when nothing is playing, so playing
						// music continues after the activity finishes.
						if (!PlayerManager.isPlaying()) {
							sendBroadcast(new Intent(PlayerService.ACTION_CLOSE));
							PlayerManager.releasePlayerService();
						}
						dialog.dismiss();
						finish();
					}
				}).setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// Same condition under which onCreate registered the receiver, so a receiver that was
		// never added is not unregistered.
		if (accountChangeReceiver != null && !isAppKilled) {
			unregisterReceiver(accountChangeReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Newest pushed page last. fragmentTitles holds, at the same index, the title shown just
	 * before that page was pushed. Push and pop always change both lists together, so their sizes
	 * stay equal.
	 */
	private ArrayList<Fragment> fragmentStack = new ArrayList<Fragment>();
	private ArrayList<CharSequence> fragmentTitles = new ArrayList<CharSequence>();

	/**
	 * A null fragment is ignored. Example: with title Albums, push a page that sets Artist;
	 * popFragment later puts Albums back.
	 */
	public void pushFragment(Fragment fragment, Bundle param) {
		if (fragment != null) {
			new FragmentSwitcher(
					vn.com.mimenix.projectbase.R.id.root_view, getSupportFragmentManager(), fragment)
					.setArguments(param)
					.setTransition(FragmentSwitcher.Transition.ADD)
					.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom)
					.commit();
			fragmentStack.add(fragment);
			fragmentTitles.add(getSupportActionBar().getTitle());
		}
	}

	public void popFragment() {
		if (fragmentStack.size() > 0) {
			// Each call shrinks the stack by one, which is what lets the loop in showFragment end;
			// on an empty stack nothing happens.
			Fragment f = fragmentStack.remove(fragmentStack.size() - 1);
			getSupportActionBar().setTitle(fragmentTitles.remove(fragmentTitles.size() - 1));
			new FragmentSwitcher(getContainerId(), getSupportFragmentManager(), f)
					.setTransition(FragmentSwitcher.Transition.REMOVE)
					.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom)
					.commit();
		}
	}

	public void refreshMenuItem() {
		if (optionsMenuItem != null) {
			MenuItemCompat.collapseActionView(optionsMenuItem);
		}
	}



}
