/*
 * Binds the drawer's top row to the login state held by MetfoneMusicApplication. Signed out, it
 * shows a login button that opens LoginFragment. Signed in, it shows the account avatar, name and
 * phone, and a toggle icon that swaps every adapter entry after the header between the current
 * menu and the account entries from buildMenuItems. The removed entries are kept in savedMenuItems
 * so the next click can put them back. menuExpanded records which set is showing and picks the
 * branch of the next click, and both fields belong to this holder instance.
 */
package vn.com.mimenix.music.metfonemusic.home.mainmenu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.account.CopyRingbackFragment;
import vn.com.mimenix.music.metfonemusic.account.LoginFragment;
import vn.com.mimenix.music.metfonemusic.account.ManageServicesFragment;
import vn.com.mimenix.music.metfonemusic.account.RingbackCollectionFragment;
import vn.com.mimenix.music.metfonemusic.group.time.GroupListFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.menu.MenuItem;
import vn.com.mimenix.projectbase.menu.MenuViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class LoginHeaderHolder extends MenuViewHolder {

	private View loginLayout;
	private ImageView avatar;
	private Button loginButton;
	private ImageView menuToggle;
	private TextView phoneText;
	/**
	 * True while the account entries are showing; it starts false, so the first toggle click
	 * expands.
	 */
	private boolean menuExpanded = false;
	/**
	 * Entries taken from below the header on expand; null until the first expansion, then put back
	 * on collapse.
	 */
	private ArrayList<MediaItem> savedMenuItems;

	public LoginHeaderHolder(View itemView) {
		super(itemView);
		loginLayout = itemView.findViewById(R.id.layout_login);
		avatar = (ImageView) itemView.findViewById(R.id.avatar);
		loginButton = (Button) itemView.findViewById(R.id.bt_login);
		// titleText is inherited from MenuViewHolder; here it shows the account name.
		titleText = (TextView) itemView.findViewById(R.id.acount_name);
		menuToggle = (ImageView) itemView.findViewById(R.id.iv_change_menu);
		phoneText = (TextView) itemView.findViewById(R.id.acount_phone);

	}

	@Override
	protected void onSelected(MenuItem item) {
		// The header has no separate selected look, so selecting it rebinds it exactly as the
		// unselected state.
		onUnselected(item);
	}

	@Override
	protected void onUnselected(MenuItem item) {
		// Login state is read on every bind, so a rebind after login or logout switches which
		// controls are visible.
		if (!MetfoneMusicApplication.isLoggedIn()) {
			loginLayout.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			// This uses addFragment, while the menu entries below use replaceFragment.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity)getContext()).addFragment(new LoginFragment(), null);
				}
			});
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(MetfoneMusicApplication.getAccount().avatar,
					avatar, ImageLoaderHelper.getDisplayOptions(R.drawable.avatar_default, getContext()));
			titleText.setText(MetfoneMusicApplication.getAccount().accountName);
			phoneText.setText(MetfoneMusicApplication.getAccount().phoneNumber);
			menuToggle.setOnClickListener(new View.OnClickListener() {
				// The adapter is captured once, when the listener is created, and both branches of
				// the click use it.
				LoadingRecyclerAdapter<?> adapter = (LoadingRecyclerAdapter<?>) getAdapter();
				@Override
				public void onClick(View view) {
					// Swaps the entries below the header between the main menu and the account menu
					if (!menuExpanded) {
						savedMenuItems = new ArrayList();
						// Starts at index 1 because index 0 is this header, which createMenuItems
						// adds first; with the header plus six entries, six are saved.
						for (int i = 1; i < adapter.getItems().size(); i++) {
							savedMenuItems.add(adapter.getItems().get(i));
						}
						// Trims from the end until only the header is left, then appends the five
						// account entries; in the six-entry example the list goes from seven rows
						// to six.
						while (adapter.getDataCount() > 1) {
							adapter.getItems().remove(adapter.getDataCount() - 1);
						}
						adapter.addItems(buildMenuItems());
						getAdapter().notifyDataSetChanged();

						menuToggle.setImageResource(R.drawable.icon_menu_up);
						menuExpanded = true;
					}
					else {

						// Collapsing trims the account entries the same way and puts the saved
						// entries back in their earlier order.
						while (adapter.getDataCount() > 1) {
							adapter.getItems().remove(adapter.getDataCount() - 1);
						}
						adapter.addItems(savedMenuItems);
						getAdapter().notifyDataSetChanged();

						menuToggle.setImageResource(R.drawable.icon_menu_down);
						menuExpanded = false;
					}
				}
			});
		}
	}

	/**
	 * Builds the five account entries in display order; each click replaces the main fragment,
	 * except logout, which calls AccountApi with the activity passed as both arguments.
	 */
	protected ArrayList<MediaItem> buildMenuItems() {
		ArrayList<MediaItem> menuItems = new ArrayList<>();
		MainMenuItem item = new MainMenuItem(R.string.main_menu_ringback_collection);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				((MainActivity)getContext()).replaceFragment(new RingbackCollectionFragment(null), null);
			}
		});
		menuItems.add(item);
		item = new MainMenuItem(R.string.main_menu_copy_ringback);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				((MainActivity) getContext()).replaceFragment(new CopyRingbackFragment(), null);
			}
		});
		menuItems.add(item);
		item = new MainMenuItem(R.string.main_menu_call_group);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				((MainActivity) getContext()).replaceFragment(new GroupListFragment(), null);
			}
		});
		menuItems.add(item);
		item = new MainMenuItem(R.string.main_menu_manage_services);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				((MainActivity)getContext()).replaceFragment(new ManageServicesFragment(), null);
			}
		});
		menuItems.add(item);
		item = new MainMenuItem(R.string.main_menu_logout);
		item.setMenuClickListener(new MenuItem.OnMenuClickListener() {
			@Override
			public void onMenuClick() {
				AccountApi api = new AccountApi();
				api.logout((MainActivity)getContext(), (MainActivity)getContext());
			}
		});
		menuItems.add(item);
		return menuItems;
	}
}
