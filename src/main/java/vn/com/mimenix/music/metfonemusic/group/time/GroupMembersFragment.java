/*
 * Shows the members of the Group passed under "group type", loaded from "ringbackmember/list" with
 * the group code as the "id" parameter. A title row is put in the adapter before the request. A
 * custom list parser turns each data entry into a Member stamped with this group's code. The
 * has-more check and the paging offset both count only Member rows, so the title row does not
 * shift the offset or count as loaded data. The add-menu item opens AddMemberDialog with the same
 * group and adapter.
 */
package vn.com.mimenix.music.metfonemusic.group.time;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Member;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.widget.AddMemberDialog;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.ApiVolleyRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.JsonListParser;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class GroupMembersFragment extends RefreshListFragment {
    private LoadMoreAdapter adapter;
    private Group group;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        // hasMore starts false, so loading waits until loadMembers has configured the URL and the
        // parser.
        adapter.setHasMore(false).setRequestParams(this);
        return adapter;
    }

    @Override
    protected void initViews() {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.setup_members), true);
        setHasOptionsMenu(true);
        super.initViews();

        Bundle bundle = getArguments();

        // The arguments must carry the group under this key. A missing bundle throws here, and
        // every later step reads group.
        group = (Group) bundle.getSerializable("group type");
        loadMembers();
    }

    private void loadMembers() {
        // First add members title to list
        ArrayList<MediaItem> items = new ArrayList<>();

        HomeGroupTitle mainTitle = new HomeGroupTitle(getString(R.string.groups_members),
                null, R.color.white, false);
        items.add(mainTitle);
        // Added before any request, so the title is always row 0, ahead of every member.
        adapter.addItems(items);

        // Tag every parsed member with the code of this group
        adapter.setListParser(new JsonListParser() {
            @Override
            public ArrayList<BaseModel> parseList(JSONObject jsonObject) throws JSONException {
                // Expects the member array under the shared data key. If it is absent, the
                // JSONException propagates out of parseList.
                JSONArray jsonArray = jsonObject.getJSONArray(ApiVolleyRequest.dataKey);
                ArrayList<BaseModel> members = new ArrayList<>();

                // The resolver returns Member for every entry, so each cast below matches.
                for (BaseModel item : ApiResponse.parseItemsFrom(jsonArray, new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject jsonObject) {
                        return Member.class;
                    }
                })) {
                    Member member = (Member) item;
                    // The code is taken from the group, whatever the JSON row contains.
                    member.groupCode = group.groupCode;
                    members.add(member);
                }


                return members;
            }
        });


        // Keeps loading while no member is in the list yet
        LoadMoreAdapter.HasMoreCondition hasMoreCondition = new LoadMoreAdapter.HasMoreCondition() {
            @Override
            public boolean test() {
                // For example, [title] gives true and [title, member] gives false.
                for (MediaItem item : adapter.getItems()) {
                    if (item instanceof Member) {
                        return false;
                    }
                }

                return true;
            }
        };

        // Pages count the members only, not the title row
        LoadMoreAdapter.OffsetProvider memberOffset = new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getOffset() {
                // For example, [title, m1, m2] gives 2, not 3, so the next request starts after
                // the second member.
                int count = 0;
                for (MediaItem item : adapter.getItems()) {
                    if (item instanceof Member) {
                        count++;
                    }
                }
                return count;
            }
        };

        // The request's "id" is the group code, and the no-member text is shown when the list
        // stays empty.
        adapter.setHasMore(true).setNoDataVisible(true).setNoDataText(getBaseActivity().getString(R.string.no_member)).setHasMoreCondition(hasMoreCondition).setOffsetProvider(memberOffset).setUrl("ringbackmember/list")
                .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(group.groupCode))))
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject jsonObject) {
                        return Member.class;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItems, ApiResponse result) {
                        // hasMore is cleared after each result, whether it succeeded or failed.
                        adapter.setHasMore(false);
                    }
                });


    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            showAddMemberDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void showAddMemberDialog() {
        Bundle bundle = new Bundle();
        // Uses the same key this fragment reads, so the dialog receives the group in the same
        // form.
        bundle.putSerializable("group type", group);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AddMemberDialog dialog = new AddMemberDialog();
        dialog.adapter = adapter;
        dialog.setArguments(bundle);
        dialog.show(ft, AddMemberDialog.class.getName());
    }
}
