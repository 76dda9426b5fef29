/*
 * Lists the user's call groups from "ringbackgroup/list" in a LoadMoreAdapter, as a single request
 * rather than real paging. The adapter starts with no more data. loadGroups sets hasMore to true
 * along with the URL and a resolver that turns every row into a Group. The load listener clears
 * hasMore again after any result. On a non-empty result, a "your groups" title row is inserted in
 * front of the loaded groups. The add-menu item opens AddGroupDialog, which is given this same
 * adapter.
 */
package vn.com.mimenix.music.metfonemusic.group.time;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.widget.AddGroupDialog;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;

public class GroupListFragment extends RefreshListFragment {
    private LoadMoreAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        // Starts with hasMore false, so nothing is requested until loadGroups has set the URL and
        // resolver.
        adapter.setHasMore(false).setRequestParams(this).setPadding(0);
        return adapter;
    }

    @Override
    protected void initViews() {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_menu_call_group), true);
        ((MainActivity) getActivity()).setDrawerEnabled(false);
        setHasOptionsMenu(true);
        super.initViews();
        loadGroups();
    }

    private void loadGroups() {
        // Position where the groups title is inserted once the list is loaded
        final int dataCount = adapter.getDataCount();

        adapter.setHasMore(true).setUseCache(false).setUrl("ringbackgroup/list").setNoDataText(getBaseActivity().getString(R.string.no_group))
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject jsonObject) {
                        return Group.class;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItems, ApiResponse result) {
                        // The title is added only when groups came back. An empty or failed load
                        // gets no header.
                        if (success && totalItems > 0) {
                            HomeGroupTitle mainTitle = new HomeGroupTitle(getString(R.string.your_groups),
                                    null, R.color.white, false);
                            adapter.getItems().add(dataCount, mainTitle);
                            adapter.notifyItemInserted(dataCount);
                        } else if (result != null) {
                            try {
                                String errorMsg = result.getString("errorMsg");
                                getBaseActivity().showToast(errorMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Cleared after every outcome, which limits the list to this one request.
                        adapter.setHasMore(false);
                    }
                });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getActivity()).trackScreen("Fragment set call Group");
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_menu_call_group), true);
        adapter.reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            showAddGroupDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddGroupDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AddGroupDialog dialog = new AddGroupDialog();
        // Hands the dialog this fragment's adapter instead of a copy.
        dialog.adapter = adapter;
        dialog.show(ft, AddGroupDialog.class.getName());
    }


}
