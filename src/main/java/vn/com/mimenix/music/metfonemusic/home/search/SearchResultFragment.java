/*
 * Shows one module's full search list, titled with the module name and the keyword, using the
 * paged adapter and layout manager that SearchFragment packed into a HomeState.
 */
package vn.com.mimenix.music.metfonemusic.home.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class SearchResultFragment extends RefreshListFragment {
    private HomeState state;
    private String keyword;

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentShowListData");
        state = (HomeState) getArguments().getSerializable("data for page");

        // Without a HomeState in the arguments nothing is set up.
        if (state != null) {
            // Binds the adapter's requests to this fragment before the list is built.
            state.adapter.setRequestParams(this);
            String moduleName = getArguments().getString("search type");
            keyword = getArguments().getString("keyword search");
            ((MainActivity) getActivity()).setToolbarTitle(moduleName + ": " + keyword, true);
            super.initViews();
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return state.adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return state.layoutManager;
    }

    /**
     * For the same module title, keeps the screen when both adapters describe the same request,
     * and otherwise rebuilds it with the new state. A different module, or no current state,
     * returns false.
     */
    @Override
    public boolean handleArguments(Bundle arg) {
        HomeState thisState = (HomeState) arg.getSerializable("data for page");

        if (state != null && state.titleRes == thisState.titleRes) {
            if (state.adapter.isSameRequest(thisState.adapter)) {
                return true;
            } else {
                getArguments().putSerializable("data for page", thisState);
                initViews();
                return true;
            }
        }
        return false;
    }

}
