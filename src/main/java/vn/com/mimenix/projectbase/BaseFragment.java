/*
 * Base fragment that inflates its layout once and reuses that root view on later onCreateView
 * calls, with subclasses supplying the layout id and initViews. It lazily creates a RequestTags
 * holder through getTags so requests can be tied to the fragment, and it cancels them all in
 * onDestroy. On resume it may show or hide the soft keyboard depending on the overlay hooks.
 */
package vn.com.mimenix.projectbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.RequestTags;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

/**
  Base Fragment to extend


 */
public abstract class BaseFragment extends Fragment implements TagProvider {

    /**
     * Stays null until getTags is first called, so onDestroy cancels nothing if no request ever
     * asked for tags.
     */
    public RequestTags tags;

    protected View rootView;

    /**
     * Used only in applyViewType, which pushes viewType to this controller when viewType is above
     * zero and the controller is non-null.
     */
    protected MediaItem viewTypeController;
    protected int viewType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            rootView.setClickable(isRootClickable());
            initViews();
        }
        else {
            // A view may have only one parent, so the reused root is detached before the container
            // adds it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }



    public boolean handleArguments(Bundle bundle)
    {
        return false;

    }
    protected boolean isRootClickable() {

        return true;
    }

    protected abstract void initViews();


    protected abstract int getLayoutId();

    public void applyViewType()
    {
        if(viewType>0 && viewTypeController!=null)
        {
            viewTypeController.setViewType(viewType);
        }
    }


    @Override
    public void onDestroy() {
        if (tags != null) {
            tags.cancelAll();
        }
        applyViewType();

        super.onDestroy();
    }


    @Override
    public RequestTags getTags()
    {
        if(tags==null)
        {
            // Double-checked creation; the lock is the class object, so it is shared by every
            // BaseFragment instance.
            synchronized (BaseFragment.class) {
                if(tags==null) {
                    tags = new RequestTags();
                }
            }
        }

        return tags;
    }


    public ActivitiBase getBaseActivity() {
        FragmentActivity baseActivity = getActivity();
        return baseActivity != null ? ((ActivitiBase) baseActivity) : null;
    }




    protected View getOverlayView() {
        return null;
    }

    protected boolean isOverlayEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity() must be non-null here. The keyboard is touched only when the overlay is
        // enabled: it is shown for the overlay view if there is one, otherwise hidden.
        if (!getActivity().isFinishing()) {
            if (isOverlayEnabled()) {
                final View view = getOverlayView();
                if (view != null) {
                    KeyboardUtils.showKeyboard(getActivity(), view);
                } else {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        }
    }


    public boolean isBackPressHandled() {
        return false;
    }


    public boolean isFullScreen() {
        return false;
    }

}
