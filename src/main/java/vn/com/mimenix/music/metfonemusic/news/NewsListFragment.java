/*
 * Shows news items as a vertical pull-down list backed by a PagedListAdapter that pages through
 * "news/list". Every JSON item is parsed as News. The toolbar title is set in initViews with the
 * flag false and set again on each resume with the flag true.
 */
package vn.com.mimenix.music.metfonemusic.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.News;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;

public class NewsListFragment extends RefreshListFragment {

    @Override
    protected void initViews() {
        super.initViews();
        Analytics.getInstance(getActivity()).trackScreen("FragmentListNews");
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.new_title), false);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.new_title), true);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // The resolver ignores the JSON and always returns News, so every row of this list is a
        // News model.
        adapter.setUrl("news/list").setItemTypeResolver(new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return News.class;
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A single-column vertical list.
        return new LinearLayoutManager(getActivity());
    }
}
