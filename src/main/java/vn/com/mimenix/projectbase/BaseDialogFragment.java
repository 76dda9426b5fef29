/*
 * Base dialog fragment that inflates its layout once and reuses the same root view on later
 * onCreateView calls. Subclasses give the layout id and set up views in initViews. Later calls
 * take the kept view out of any old parent before returning it.
 */
package vn.com.mimenix.projectbase;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*
  Base Dialog to extend


*/
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Stays non-null after the first onCreateView, which is what makes later calls reuse it
     * instead of inflating again.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            rootView.setClickable(true);
            initViews();
        }
        else {
            // A view may have only one parent, so Android would throw when the reused root is
            // added again while still attached.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    protected abstract void initViews();


    protected abstract int getLayoutId();



    public ActivitiBase getBaseActivity() {
        FragmentActivity baseActivity = getActivity();
        // Returns null when detached, and throws ClassCastException if the host is not an
        // ActivitiBase.
        return baseActivity != null ? ((ActivitiBase) baseActivity) : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
