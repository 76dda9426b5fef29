/*
 * Makes a list screen's action bar fade from transparent to the primary color as the list scrolls
 * down. A scroll listener adds three times each vertical delta to a running offset and turns it
 * into the bar's background alpha; when scrolling stops with the first item fully in view, the
 * offset resets to zero. onResume reapplies the stored offset.
 */
package vn.com.mimenix.music.metfonemusic.base;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.RefreshListFragment;

/**
 * List fragment whose action bar fades in as the list scrolls
 */
public abstract class ActionBarOverlayFragment extends RefreshListFragment {

    /**
     * Running sum of dy * 3; it is not clamped, so it can exceed 255 or go negative.
     */
    private int scrollOffset = 0;

    private View actionBar;

    /**
     * Does nothing until initViews has found the bar view.
     */
    public void setActionBarAlpha(int scrollOffset) {
        if (actionBar != null) {
            // clamp to a valid alpha value
            scrollOffset = Math.min(scrollOffset, 255);
            scrollOffset = Math.max(scrollOffset, 0);
            int color = getResources().getColor(R.color.color_primary);
            // Keeps the primary color's red, green and blue and replaces only its alpha.
            actionBar.setBackgroundColor(Color.argb(scrollOffset, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarAlpha(scrollOffset);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_base_actionbar_overlay;
    }

    @Override
    protected void initViews() {
        super.initViews();
        rootView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        actionBar = rootView.findViewById(R.id.layout_actionbar);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling 50 px down adds 150, a mostly opaque bar, and past 85 px the bar is
                // fully opaque; the sum keeps rising, so scrolling back stays opaque until it
                // drops under 255.
                scrollOffset += dy * 3;
                setActionBarAlpha(scrollOffset);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    boolean isScrollTopCompletely;
                    RecyclerView list = ActionBarOverlayFragment.this.recyclerView;
                    if (list.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) list.getLayoutManager());
                        // Six slots prefilled with -1, so any slot the layout manager leaves
                        // unfilled can never read as position 0.
                        int[] firstVisibleItemPositions = new int[]{-1, -1, -1, -1, -1, -1};
                        layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                        isScrollTopCompletely = false;
                        for (int i = 0; i < firstVisibleItemPositions.length; i++) {
                            if (firstVisibleItemPositions[i] == 0) {
                                isScrollTopCompletely = true;
                                break;
                            }
                        }
                    } else if (list.getLayoutManager() instanceof LinearLayoutManager) {
                        int firstVisibleItemPosition = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        isScrollTopCompletely = firstVisibleItemPosition == 0;
                    } else {
                        // Other layout managers are not checked for the top position, so the
                        // offset is left as is.
                        return;
                    }

                    // Resetting at the very top clears any drift built up from summed deltas, so
                    // the bar is fully transparent there.
                    if (isScrollTopCompletely) {
                        scrollOffset = 0;
                        setActionBarAlpha(scrollOffset);
                    }
                }
            }
        });
    }
}
