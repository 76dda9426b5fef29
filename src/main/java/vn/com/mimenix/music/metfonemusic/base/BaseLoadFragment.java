/*
 * Base fragment that wraps a subclass's content layout in a shared frame and, when the subclass
 * needs the network, shows a retryable load-error panel instead of initialising views while
 * offline. The root view is built once and reused: later onCreateView calls just detach it from
 * its old parent. A retry tap hides the panel and calls retryLoad, which either runs initViews or
 * shows the panel again. Subclasses opt in by overriding requiresNetwork and getScreenName.
 */
package vn.com.mimenix.music.metfonemusic.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

/**
 * Support load data error fragment
 */
public abstract class BaseLoadFragment extends BaseFragment {

    private View errorView;

    private TextView errorMessage;

    @Override
    protected boolean isOverlayEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the root keeps views and their state across view recreation; within this class
        // initViews runs only on this first build or a successful retry.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.nhac_fragment_base, container, false);
            // inflate content layout
            View contentView = inflater.inflate(getLayoutId(), container, false);
            ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_content);
            contentContainer.addView(contentView);
            rootView.setClickable(isRootClickable());
            if (requiresNetwork()) {
                // getNetworkType is called on the activity before isNetworkConnected is read, the
                // same order retryLoad uses.
                NetworkStatusReceiver.getNetworkType(getActivity());
                if (NetworkStatusReceiver.isNetworkConnected()) {
                    // network available, init views
                    initViews();
                } else {
                    // network not available, show the load error view
                    showLoadError(null);
                }
            } else {
                initViews();
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Default false: views are built without any connectivity check.
     */
    protected boolean requiresNetwork () {
        return false;
    }

    /**
     * Screen name passed to the activity when the fragment is shown
     */
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getScreenName())) {
            getBaseActivity().setScreenName(getScreenName());
        }
    }

    /**
     * retry load data from fragment
     */
    protected boolean retryLoad() {
        // The listener is removed so further taps do nothing until showLoadError attaches a new
        // one.
        rootView.findViewById(R.id.bt_retry).setOnClickListener(null);
        NetworkStatusReceiver.getNetworkType(getActivity());
        if (NetworkStatusReceiver.isNetworkConnected()) {
            if (!TextUtils.isEmpty(getScreenName())) {
                getBaseActivity().setScreenName(getScreenName());
            }
            initViews();
            return true;
        } else {
            showLoadError(null);
            return false;
        }
    }

    /**
     * show a fragment load data error
     */
    protected void showLoadError(String message) {
        if (errorView == null) {
            // Only direct children of the root are searched for the stub; if none is found the
            // method returns silently and no panel appears.
            int count = ((ViewGroup) rootView).getChildCount();
            ViewStub layoutLoadError = null;
            for (int i = 0; i < count; i++) {
                if (((ViewGroup) rootView).getChildAt(i).getId() == R.id.stub_load_data_error) {
                    layoutLoadError = (ViewStub) ((ViewGroup) rootView).getChildAt(i);
                    break;
                }
            }
            if (layoutLoadError == null) {
                return;
            }
            layoutLoadError.setLayoutResource(R.layout.layout_load_data_error);
            layoutLoadError.inflate();

            // Inflation happens once; later calls reuse these views.
            errorView = rootView.findViewById(R.id.fragment_load_error);
            errorMessage = (TextView) rootView.findViewById(R.id.tv_message_load_error);
        }
        rootView.findViewById(R.id.bt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                retryLoad();
            }
        });
        errorView.setVisibility(View.VISIBLE);
        // An empty or null message keeps whatever text the panel already shows.
        if (!TextUtils.isEmpty(message)) {
            errorMessage.setText(message);
        }

        getBaseActivity().setIcon(R.mipmap.ic_launcher);
    }
}
