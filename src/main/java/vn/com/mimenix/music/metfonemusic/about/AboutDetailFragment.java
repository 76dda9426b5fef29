/*
 * Shows the paged content of one service in a refreshable list. The service comes from the
 * fragment arguments, and its id is sent with every request to the "about/detail" endpoint. Each
 * returned JSON object is parsed as an AboutService and shown with the service-content row type.
 * The toolbar title, built from the guideline string and the upper-cased service name, is set both
 * during setup and on every resume.
 */
package vn.com.mimenix.music.metfonemusic.about;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.AboutService;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class AboutDetailFragment extends RefreshListFragment {

    private AboutService aboutService;

    @Override
    protected void initViews() {
        // Assigned before super.initViews() so the service is already set for anything the base
        // setup triggers, including createAdapter, which reads aboutService.id. A missing "service
        // extra" argument makes this or the later name lookup throw.
        aboutService = (AboutService) getArguments().getSerializable("service extra");
        super.initViews();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.about_service_guideline) + ": " + aboutService.name.toUpperCase(), false);
    }

    @Override
    public void onResume() {
        // The title is set again on each resume, so it comes back when returning from another
        // screen that changed the shared toolbar.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.about_service_guideline) + ": " + aboutService.name.toUpperCase(), false);

    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PagedListAdapter adapter = new PagedListAdapter(getActivity(), 10);
        // Every page request carries the service id as the extra "id" parameter. setHasMore(true)
        // lets the adapter ask for further pages, and the no-data text is shown when nothing comes
        // back.
        adapter.setUrl("about/detail")
                .setExtraParams(RequestManager.toParams(Param.of("id", aboutService.id)))
                .setRequestParams(this)
                .setHasMore(true)
                .setNoDataVisible(true)
                .setNoDataText(getBaseActivity().getString(vn.com.mimenix.projectbase.R.string.no_data))
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        // Every object in the response is parsed as an AboutService regardless of
                        // its fields, and every model gets the same service-content row type.
                        return AboutService.class;
                    }

                    @Override
                    public int getModelType(BaseModel model) {
                        return R.string.type_service_content;
                    }
                });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

}
