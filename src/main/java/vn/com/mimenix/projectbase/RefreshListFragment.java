/*
 * List fragment on a fixed layout holding a title, a RecyclerView and a SwipeRefreshLayout, with
 * subclasses supplying the layout manager and adapter. When isPullToRefreshEnabled returns true, a
 * pull resets the adapter and hides the spinner. Otherwise the refresh layout is disabled.
 */
package vn.com.mimenix.projectbase;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;

public abstract class RefreshListFragment extends BaseFragment {
    private TextView titleView;
    protected RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycleview_have_pull_to_refresh;
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());

        if (isPullToRefreshEnabled()) {
            setupPullToRefresh((SwipeRefreshLayout) rootView.findViewById(R.id.view_pull_to_refresh), recyclerView);
        }
        else {
            // Disabling the SwipeRefreshLayout turns off the pull gesture while the list inside
            // stays usable.
            rootView.findViewById(R.id.view_pull_to_refresh).setEnabled(false);
        }
    }

    public void setupPullToRefresh(final SwipeRefreshLayout refreshLayout,
                                   RecyclerView recyclerView) {
        if (null == refreshLayout || null == recyclerView) {
            return;
        }

        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.background_progress_pull_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadData();
                // The spinner is cleared as soon as reloadData returns, so it does not wait for
                // any loading the reset may start.
                refreshLayout.setRefreshing(false);
            }

        });

    }

    protected void reloadData() {
        // Only LoadingRecyclerAdapter and LoadMoreAdapter are reset; with any other adapter, or
        // none, a pull only shows and hides the spinner.
        if (null == recyclerView.getAdapter()) {
            return;
        }
        if (recyclerView.getAdapter() instanceof LoadingRecyclerAdapter) {
            ((LoadingRecyclerAdapter) recyclerView.getAdapter()).reset();
        }
        else if (recyclerView.getAdapter() instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) recyclerView.getAdapter()).reset();
        }
    }

    protected boolean isPullToRefreshEnabled() {
        return false;
    }


}
