/*
 * Shows a one-choice list of timer options for a ringback group and sends the chosen timer to the
 * server. initViews reads the Group argument, and loadTimeOptions builds one Time row per entry of
 * the group_time string array, marks the row that matches the group's current timeType and stores
 * that Time in the static fields of MetfoneMusicApplication. The confirm menu item reads those
 * shared fields, fetches a one-time key and, only once the key arrives, posts the timer change.
 */
package vn.com.mimenix.music.metfonemusic.group.time;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONException;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.metfonemusic.model.Time;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class GroupTimeFragment extends RefreshListFragment {
    private LoadingRecyclerAdapter<MediaItem> adapter;
    private Group group;
    private String[] timeOptions;
    /**
     * Set by tokenCallback and read by submitTimeChange. timer, startTime and endTime are copied
     * in confirmTime, so these four fields carry one request's values across the two asynchronous
     * steps.
     */
    private String csrfToken;
    private String timer;
    private String startTime;
    private String endTime;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadingRecyclerAdapter<MediaItem>(getActivity());
        adapter.setHasMore(false).setRequestConfig(this).setItemPadding(0);
        return adapter;
    }

    @Override
    protected void initViews() {
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.setup_time), true);
        setHasOptionsMenu(true);
        super.initViews();
        // The caller must put a Group under the key "group type". Without it, group is null and
        // loadTimeOptions fails on group.timeSettings.
        group = (Group) getArguments().getSerializable("group type");
        loadTimeOptions();
    }

    private void loadTimeOptions() {
        ArrayList<MediaItem> list = new ArrayList<>();
        Time time = group.timeSettings;
        timeOptions = getContext().getResources().getStringArray(R.array.group_time);
        // The array needs at least five entries. After the loop, rows 0 to 4 get the codes 1, 6,
        // 2, 4 and 5, so row order differs from code order, and a shorter array throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < timeOptions.length; i++){
            Time option = new Time();
            option.title = timeOptions[i];
            list.add(option);
        }
        ((Time)(list.get(0))).timeType = 1;
        ((Time)(list.get(1))).timeType = 6;
        ((Time)(list.get(2))).timeType = 2;
        ((Time)(list.get(3))).timeType = 4;
        ((Time)(list.get(4))).timeType = 5;
        // Selects the row whose code equals the group's timeType and copies its start and end
        // times; for example, timeType 6 selects row 1. Any other value, including 1, selects row
        // 0 and copies no times.
        switch (time.timeType) {
            case 2:
                ((Time)(list.get(2))).selected = true;
                ((Time)(list.get(2))).startTime = time.startTime;
                ((Time)(list.get(2))).endTime = time.endTime;
                break;
            case 6:
                ((Time)(list.get(1))).selected = true;
                ((Time)(list.get(1))).startTime = time.startTime;
                ((Time)(list.get(1))).endTime = time.endTime;
                break;
            case 4:
                ((Time)(list.get(3))).selected = true;
                ((Time)(list.get(3))).startTime = time.startTime;
                ((Time)(list.get(3))).endTime = time.endTime;
                break;
            case 5:
                ((Time)(list.get(4))).selected = true;
                ((Time)(list.get(4))).startTime = time.startTime;
                ((Time)(list.get(4))).endTime = time.endTime;
                break;
            default:
                ((Time)(list.get(0))).selected = true;
                break;
        }
        // Stores the group's own Time object, not a row copy, as the shared value that confirmTime
        // later reads.
        MetfoneMusicApplication.setTime(time);
        adapter.addItems(list);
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
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_confirm:
                confirmTime();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void confirmTime() {
        // Reads the shared static state rather than the list rows, so the result depends on
        // whatever last wrote MetfoneMusicApplication.timeType and time.
        timer = Integer.toString(MetfoneMusicApplication.timeType);
        startTime = MetfoneMusicApplication.time.startTime;
        endTime = MetfoneMusicApplication.time.endTime;
        // If either time is missing, no key is requested and nothing is sent.
        if (startTime == null || endTime == null){
            getBaseActivity().showMessage(R.string.no_setting_time);
            return;
        }
        requestCsrfToken();
    }

    private void requestCsrfToken() {
        new AccountApi().requestRandomKey(getBaseActivity(), getBaseActivity(), tokenCallback);
    }

    private DefaultApiCallback tokenCallback = new DefaultApiCallback() {
        @Override
        public void onResult(boolean success, String message, ApiResponse response) {
            super.onResult(success, message, response);
            // On failure nothing happens beyond the base callback. A response without a string
            // "data" is only logged, and the change is not sent.
            if (success) {
                try {
                    csrfToken = response.getString("data");
                    submitTimeChange();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private void submitTimeChange() {
        ApiRequest request = new ApiRequest("ringbackgroup/changetimer", null, getBaseActivity(), this);
        request.setParams(RequestManager.toParams(Param.of("id", group.groupId), Param.of("timer", timer),
                Param.of("start", startTime),Param.of("end", endTime), Param.of("_csrf_token", csrfToken)));
        request.setMethod(Request.Method.POST);
        request.executeWithObject(new DefaultApiCallback(){

            @Override
            public void onStart() {
                // Cancelling the loading dialog cancels the pending request, passing its resolved
                // URL as the tag.
                getBaseActivity().showLoading(getBaseActivity().getString(vn.com.mimenix.projectbase.R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                    }
                });
            }

            @Override
            public void onError(String message) {
                getBaseActivity().hideLoading();
                getBaseActivity().showMessage(message);
            }

            // Success and failure are handled alike: the dialog is hidden, the server's message is
            // shown, and the fragment stays open.
            @Override
            public void onResult(boolean success, String message, ApiResponse response) {
                getBaseActivity().hideLoading();
                getBaseActivity().showMessage(message);
            }
        });
    }

}
