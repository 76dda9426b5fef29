/*
 * Builds the navigation drawer's entries: a login header, Home, Top charts, one entry per genre
 * from the "genre" endpoint, News and About service. Genres arrive asynchronously, so the first
 * build leaves them out and starts loadGenres. Its callbacks store genreItems, call setUpMenu and
 * then publishMenu, which selects Home, fires its click and pushes it onto MenuStackManager. Once
 * genreItems is non-null, later builds insert it directly without a new request. The About entry
 * queries "about/list" on each click and opens a list or a detail screen depending on how many
 * services come back.
 */
package vn.com.mimenix.music.metfonemusic.home.mainmenu;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.about.AboutDetailFragment;
import vn.com.mimenix.music.metfonemusic.about.AboutListFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.chart.TopChartsFragment;
import vn.com.mimenix.music.metfonemusic.home.HomePagerFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.AboutService;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.news.NewsListFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.homescreenV1.NavigationDrawerMenuFragment;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuStackManager;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.ListResponseListener;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * Main navigation menu, holds an index for all app sections.
 */
public class MainMenuFragment extends NavigationDrawerMenuFragment {

	/**
	 * Kept so publishMenu can select it; only createMenuItems assigns it, so publishMenu must not
	 * run before the items are built.
	 */
	private MainMenuItem homeItem;

	/**
	 * Null means genres were never requested; an empty list means the request finished with
	 * nothing to add.
	 */
	private ArrayList<MenuItem> genreItems;


	public void createMenuAdapter() {
		setUpMenu();
	}

	/**
	 * Marks Home as selected through the static MenuItem.selectedId, opens it through its own
	 * click listener and pushes it onto MenuStackManager.
	 */
	public void publishMenu() {
		MenuItem.selectedId = homeItem.getItemId();
		homeItem.notifyMenuClick();
		MenuStackManager.getInstance().push(homeItem);
	}

	@Override
	protected ArrayList<MenuItem> createMenuItems() {
    ArrayList<MenuItem> menuItems = new ArrayList<>();

		// The header goes first, and LoginHeaderHolder's toggle relies on it being at index 0.
		menuItems.add(new MainMenuHeaderItem());

		homeItem = new MainMenuItem(R.string.main_menu_home, R.drawable.ic_main_menu_home);
    homeItem.setMenuClickListener(new MenuItem.OnMenuClickListener() {
      @Override
      public void onMenuClick() {
				((MainActivity) getActivity()).replaceFragment(new HomePagerFragment(null), null);
      }
    });
    menuItems.add(homeItem);

		MainMenuItem item = new MainMenuItem(R.string.main_menu_topcharts, R.drawable.ic_main_menu_charts);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				((MainActivity) getActivity()).replaceFragment(new TopChartsFragment(), null);
			}
		});
		menuItems.add(item);

		if (genreItems != null) {
			menuItems.addAll(genreItems);
		}
		else {
			// Until the request answers, this build has no genre entries between Top charts and
			// News.
			loadGenres(getBaseActivity());
		}

		item = new MainMenuItem(R.string.main_menu_news, R.drawable.ic_main_menu_new);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				((MainActivity) getActivity()).replaceFragment(new NewsListFragment(), null);
			}
		});
		menuItems.add(item);

		item = new MainMenuItem(R.string.main_about_service, R.drawable.ic_main_menu_info);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				loadAboutServices();
			}
		});
		menuItems.add(item);

		return menuItems;
  }

  private void loadAboutServices() {
    // The resolver gives every parsed item the service category type and parses it as
    // AboutService.
    final ApiRequest request = new ApiRequest("about/list", new ItemTypeResolver() {
      @Override
      public int getModelType(BaseModel item) {
        return R.string.type_service_category;
      }

      @Override
      public Class getModelClass(JSONObject data) {
        return AboutService.class;
      }
    }, getActivity(), this);
    request.executeForList(new ListCallback() {
      @Override
      public void onStart() {
        getBaseActivity().showLoading(getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // Cancelling the loading dialog cancels the pending request, using its resolved URL as
            // the tag.
            RequestManager.getInstance().cancelByTag(request.resolveUrl());
          }
        });
      }

      @Override
      public void onError(String errorMsg) {
        getBaseActivity().showMessage(errorMsg);
        getBaseActivity().hideLoading();
      }

      @Override
      public void onResult(boolean success, String msg, ArrayList<BaseModel> result, ApiResponse response) {
        getBaseActivity().hideLoading();
        // Example: three services open AboutListFragment; exactly one opens AboutDetailFragment
        // with it stored under "service extra"; none, or a failure, shows the response's error
        // message.
        if (success && result.size() > 0) {
          if (result.size() > 1) {
						((MainActivity) getActivity()).replaceFragment(new AboutListFragment(result), null);
          } else {
						Bundle bundle = new Bundle();
            bundle.putSerializable("service extra", (AboutService) result.get(0));
						((MainActivity) getActivity()).replaceFragment(new AboutDetailFragment(), bundle);
          }
        } else {
          getBaseActivity().showMessage(response.errorMessage);
        }
      }
    });
	}

  private void loadGenres(final ActivitiBase activity) {
		ApiRequestBuilder genreRequest = new ApiRequestBuilder<>("genre", MainMenuItem.class, getContext(), activity);
		genreRequest.listListener = new ListResponseListener<MainMenuItem>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onError(String error) {
				genreItems = new ArrayList<>(); // the menu is built without genres, not asked for them again
				activity.showMessage(error);
				// The menu is built and published on error as well, so Home still opens without
				// genres.
				setUpMenu();
				publishMenu();
			}

			@Override
			public void onListResult(boolean success, String message, ArrayList<MainMenuItem> result, vn.com.mimenix.projectbase.net.ApiResponse response) {
				// Set on every result, so failed or empty results also leave a non-null list and
				// stop further requests.
				genreItems = new ArrayList<>();
				if (success && result.size() > 0) {
					ArrayList<MainMenuItem> mainMenuItems = new ArrayList<>();
					for (int i = 0; i < result.size(); i++) {
						final MainMenuItem menuItem = result.get(i);
						// Genres from the server carry no icon resource, so each one gets the
						// shared music icon.
						menuItem.iconRes = R.drawable.ic_main_menu_music;
						// Each click opens a HomePagerFragment built with this genre's item.
						menuItem.setMenuClickListener(new MenuItem.OnMenuClickListener() {
							@Override
							public void onMenuClick() {
								Bundle bundle = new Bundle();
								bundle.putSerializable("menu_detail", menuItem);
								((MainActivity) getActivity()).replaceFragment(new HomePagerFragment(menuItem), null);
							}
						});
						genreItems.add(menuItem);
						mainMenuItems.add(menuItem);
						setUpMenu();
					}
					// The genres are also published on MetfoneMusicApplication.mainMenuItems, but
					// only when at least one arrived.
					MetfoneMusicApplication.mainMenuItems = mainMenuItems;
					publishMenu();
				}
				else {
					setUpMenu();
					publishMenu();
				}
			}
		};
		genreRequest.executeForList();
	}

	@Override
	protected void initViews() {
		super.initViews();
		rootView.setBackgroundColor(Color.WHITE);
	}

}
