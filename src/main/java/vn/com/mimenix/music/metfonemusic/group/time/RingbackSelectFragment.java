/*
 * Lets the user choose which of their ringbacks play for the Group passed under "group type". The
 * list from "ringback/list" is stored both in a field and in MetfoneMusicApplication.items. Rows
 * show it under a title, pre-ticked from the group's tone list. Saving runs in a fixed chain:
 * confirmSelection collects the ticked ids into selectedIds, fetchCsrfToken asks AccountApi for a
 * random key, and csrfCallback stores it and calls saveRingbackSelection. That method POSTs the
 * group id, the token and the ids to "ringbackgroup/changeringback". The selectedIds and csrfToken
 * fields carry state between those asynchronous steps.
 */
package vn.com.mimenix.music.metfonemusic.group.time;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ListCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class RingbackSelectFragment extends RefreshListFragment {

    private LoadingRecyclerAdapter<MediaItem> adapter;
    private Group group;
    private ArrayList<MediaItem> ringbacks;
    private ArrayList<String> selectedIds;
    private String csrfToken;
    /**
     * Continues to the save only on success. A failed key request or a missing "data" string ends
     * the chain without a POST.
     */
    private DefaultApiCallback csrfCallback = new DefaultApiCallback() {
        @Override
        public void onResult(boolean success, String message, ApiResponse result) {
            super.onResult(success, message, result);
            if (success) {
                try {
                    csrfToken = result.getString("data");
                    saveRingbackSelection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadingRecyclerAdapter<>(getActivity());
        // No paging: the list is filled by hand in populateList after a single request.
        adapter.setHasMore(false).setRequestConfig(this).setItemPadding(0);
        return adapter;
    }

    @Override
    protected void initViews() {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.setup_ringback), true);
        setHasOptionsMenu(true);
        super.initViews();

        Bundle bundle = getArguments();
        group = (Group) bundle.getSerializable("group type");
        loadRingbacks();
    }

    private void loadRingbacks() {
        ApiRequest request = new ApiRequest("ringback/list",  new ItemTypeResolver() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return Ringback.class;
            }
            @Override
            public int getModelType(BaseModel item) {
                return R.string.type_ringback_select;
            }
        }, getBaseActivity(), this);
        // Caching is off, so this request's response is not kept in the request cache.
        request.setShouldCache(false);
        request.executeForList(new ListCallback() {
            @Override
            public void onResult(boolean success, String message, ArrayList<BaseModel> items, ApiResponse result) {
                getBaseActivity().hideLoading();
                // Reset even on failure, so a failed load leaves this field empty while the shared
                // list keeps its previous value.
                ringbacks = new ArrayList<>();
                if (success && items != null) {
                    for (BaseModel o : items) {
                        ringbacks.add((MediaItem) o);
                    }
                    // The shared list holds the same Ringback objects the rows display, so
                    // confirmSelection can read ticks made in the list.
                    MetfoneMusicApplication.items = ringbacks;
                    populateList();
                } else {
                    getBaseActivity().showToast(message);
                }
            }

            @Override
            public void onError(String message) {
                getBaseActivity().hideLoading();
                getBaseActivity().showToast(message);
            }

            @Override
            public void onStart() {
                getBaseActivity().showLoading(getBaseActivity().getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only closes the dialog. The request itself keeps running.
                        getBaseActivity().hideLoading();
                    }
                });
            }
        });
    }

    private void populateList() {
        // First add ringback title to list
        ArrayList<MediaItem> items = new ArrayList<>();
        HomeGroupTitle mainTitle = new HomeGroupTitle(getString(R.string.your_ringback),
                null, R.color.white, false);
        items.add(mainTitle);

        // The title is added first, so it sits above every ringback row.
        adapter.addItems(items);

        ArrayList<MediaItem> ringbackItems = new ArrayList<>();
        if (ringbacks != null && ringbacks.size() > 0) {
            for (int i = 0; i < ringbacks.size(); i++) {
                Ringback ringback = (Ringback) ringbacks.get(i);
                // A ringback is ticked when its id appears in the group's tone list. For example,
                // tones [a, c] and ringbacks a, b, c tick a and c. A null tone list ticks every
                // ringback.
                ringback.selected = false;
                if (group.groupToneList != null) {
                    for (int j = 0; j < group.groupToneList.size(); j++) {
                        if (group.groupToneList.get(j).equals(ringback.id)) {
                            ringback.selected = true;
                        }
                    }
                } else {
                    ringback.selected = true;
                }

                // Matches the type the resolver assigned, so each row is bound as a selectable
                // ringback.
                ringback.setViewType(R.string.type_ringback_select);
                ringbackItems.add(ringback);
            }
        }

        adapter.addItems(ringbackItems);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_confirm, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            confirmSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmSelection() {
        selectedIds = new ArrayList<>();
        // Reads the shared list rather than the field, so it sees the selected flags of the same
        // objects the rows show.
        ringbacks = MetfoneMusicApplication.items;
        if (ringbacks != null) {
            for (MediaItem item : ringbacks) {
                Ringback ringback = (Ringback) item;
                if (ringback.selected) {
                    selectedIds.add(ringback.id);
                }
            }
        }

        // With nothing ticked, no request is sent and only a toast is shown.
        if (selectedIds.size() > 0) {
            fetchCsrfToken();
        } else {
            getBaseActivity().showToast(R.string.no_ringback_selected);
        }
    }

    private void fetchCsrfToken() {
        // This fragment's activity serves as both the context and the host for the key request.
        new AccountApi().requestRandomKey(getBaseActivity(), getBaseActivity(), csrfCallback);
    }

    private void saveRingbackSelection() {
        // No resolver is given, since only the success flag and message of the reply are used.
        final ApiRequest apiRequest = new ApiRequest("ringbackgroup/changeringback", null, getBaseActivity(), this);
        // LinkedHashMap keeps insertion order. For example, ids [5, 9] send id, _csrf_token,
        // user_tone[0]=5, then user_tone[1]=9.
        LinkedHashMap params = new LinkedHashMap();
        // This call sends groupId, while the member list uses groupCode.
        params.put("id", group.groupId);
        params.put("_csrf_token", csrfToken);
        for (int i = 0; i < selectedIds.size(); i++) {
            params.put("user_tone[" + i + "]", selectedIds.get(i));
        }

        apiRequest.setParams(params);
        apiRequest.setMethod(Request.Method.POST);
        apiRequest.executeWithObject(new DefaultApiCallback() {
            @Override
            public void onStart() {
                getBaseActivity().showLoading(getBaseActivity().getString(vn.com.mimenix.projectbase.R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelByTag(apiRequest.resolveUrl());
                    }
                });
            }

            @Override
            public void onResult(boolean success, String message, ApiResponse result) {
                getBaseActivity().hideLoading();
                // The server's message is shown on success and on failure alike, and the screen
                // stays open.
                getBaseActivity().showToast(message);
            }

            @Override
            public void onError(String errorMessage) {
                getBaseActivity().hideLoading();
                getBaseActivity().showToast(errorMessage);
            }
        });
    }
}
