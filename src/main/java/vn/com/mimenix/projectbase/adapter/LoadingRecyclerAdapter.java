/*
 * A RecyclerView adapter that shows a list of MediaItem rows followed by at most one footer row: a
 * loading, error or no-data view. getItemCount and getItemViewType pick the footer from the shared
 * flags hasMore and loadFailed, the visibility flags, the size of items and an optional
 * HasMoreChecker. Binding a loading footer calls loadNextPage, which sends a paged list request.
 * Its listener appends results or records the failure, then reports the row changes through
 * notifyRowsFrom against the row count taken before the state changed. Item view holders and item
 * layouts are supplied by the items themselves, looked up by view type.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.net.JsonArrayParser;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.ListResponseListener;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

/**
 * Displays paged items followed by a loading, no-data or error row.
 */
public class LoadingRecyclerAdapter<T extends MediaItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer view types are string resource ids used as distinct ints. An item whose view type
     * equals one of them is treated as that footer, so item view types must differ from these
     * values.
     */
    public static final int TYPE_LOADING = R.string.type_loading;
    public static final int TYPE_NO_DATA = R.string.type_no_data;
    public static final int TYPE_ERROR = R.string.type_error_when_loading;


    /**
     * Each listener is called from a footer holder's constructor with that footer's inner view,
     * once per created holder rather than once per bind.
     */
    private ViewReadyListener loadingListener, noDataListener, errorListener;
    /**
     * These texts replace the default footer text only when they are non-empty at the moment the
     * footer holder is created.
     */
    private String noDataText, loadingText, errorText;
    private JsonArrayParser<T> listParser;
    /**
     * Takes precedence over the shared static progressDrawable for this adapter's loading row.
     */
    private Drawable loadingDrawable;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public interface OffsetProvider {
        int getOffset();
    }

    public interface HasMoreChecker {
        boolean hasMore();
    }

    /**
     * When hasMore is false but this checker reports more, a footer row is still kept and it is
     * typed TYPE_NO_DATA.
     */
    private HasMoreChecker hasMoreChecker;
    /**
     * When set, it supplies the paging offset in place of the current item count.
     */
    private OffsetProvider offsetProvider;

    protected Context context;
    protected String requestUrl;
    protected TagProvider requestConfig;
    protected ArrayList<MediaItem> items;
    /**
     * Starts true so the first layout holds a loading row, and binding that row starts the first
     * request.
     */
    protected boolean hasMore = true;
    /**
     * Sent as the limit. A successful page with fewer items than this ends paging.
     */
    protected int pageSize = 20;
    /**
     * Holds the value returned by resolveUrl for the last request and is used as the cancel tag in
     * reset.
     */
    private String requestKey;
    protected EndlessListViewAdapter.OnLoadMoreListener loadListener;
    protected DisplayImageOptions placeholderOptions;
    private OnItemClickListener itemClickListener;
    protected LinkedHashMap<String, String> requestParams;
    /**
     * Set in onStart and cleared once a result or error arrives, so that binding the loading row
     * again does not start a second request.
     */
    private boolean isLoading = false;
    protected String dataKey = "data";
    /**
     * When true, item rows are given MATCH_PARENT width as they are created.
     */
    private boolean matchWidth = false;

    /**
     * Applied as margins on item rows only, at holder creation, so changes affect only holders
     * created afterward.
     */
    private int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
    /**
     * Static, so it is shared by every instance and used when no per-adapter loadingDrawable is
     * set.
     */
    public static Drawable progressDrawable;

    private boolean pendingReload = false;
    /**
     * Control both the presence of the error and no-data rows in the count and the visibility of
     * the inner footer views.
     */
    private boolean loadingVisible = true, noDataVisible = true, errorVisible = true;

    public LoadingRecyclerAdapter(Context context) {
        initialize(context, null);
    }

    /**
     * The given list is kept by reference, so later changes made to it by the caller appear here
     * without any notification.
     */
    public LoadingRecyclerAdapter(Context context, ArrayList<MediaItem> data) {
        initialize(context, data);
    }

    private void initialize(Context context, ArrayList<MediaItem> data) {
        this.items = data == null ? new ArrayList<>() : data;
        this.context = context;
        placeholderOptions = ImageLoaderHelper.getDisplayOptions(R.drawable.drawable_plate_holder, context);
        applyDefaultPadding();

    }

    public LoadingRecyclerAdapter<T> setNoDataVisible(boolean visible) {
        this.noDataVisible = visible;
        return this;
    }

    public LoadingRecyclerAdapter<T> setErrorVisible(boolean visible) {
        this.errorVisible = visible;
        return this;
    }

    /**
     * All four sides take the same small standard dimension until setItemPadding overrides them.
     */
    private void applyDefaultPadding() {
        paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        paddingRight = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        paddingTop = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
    }

    public LoadingRecyclerAdapter<T> setItemPadding(int padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
        this.paddingTop = padding;
        this.paddingBottom = padding;
        return this;
    }

    /**
     * Does not notify the list, so the footer changes only after the next notification or rebind.
     */
    public LoadingRecyclerAdapter<T> setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        return this;
    }

    /**
     * When non-zero, every item of a loaded page has its view type overwritten with this value
     * before being added.
     */
    private int loadedViewType;

    @Override
    public int getItemViewType(int position) {

        if (position == getLastPosition()) {
            if (hasMore) {
                return TYPE_LOADING;
            } else if (loadFailed && errorVisible) {
                return TYPE_ERROR;
            } else if (items.size() == 0) {
                return TYPE_NO_DATA;
            } else if (hasMoreChecker != null && hasMoreChecker.hasMore()) {
                return TYPE_NO_DATA;
            }
        }
        int result = 0;
        try {
            result = getItem(position).getViewType();
        } catch (Exception e) {
            e.printStackTrace();
            result = TYPE_LOADING;
        }
        return result;
    }

    public LoadingRecyclerAdapter<T> setRequestConfig(TagProvider config) {
        this.requestConfig = config;
        return this;
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public MediaItem getItem(int position) {
        MediaItem item = null;
        try {
            item = this.items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    /**
     * The first row is captured before addAll because getLastPosition depends on the item count.
     * For example, with 5 items and hasMore true the old count is 6. After adding 3 the count is
     * 9, so row 5, the old loading row, is reported changed and rows 6 to 8 are reported inserted.
     */
    public void addItems(ArrayList<MediaItem> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            int first = getLastPosition();
            this.items.addAll(items);
            notifyRowsFrom(this, this.items.size() - items.size(), first + 1);

        }
    }

    /**
     * Returns null and notifies nothing when the position is out of range.
     */
    public MediaItem removeItem(int position) {
        MediaItem removed = null;
        if (items != null && position >= 0 && position < items.size()) {
            removed = items.remove(position);
            notifyItemRemoved(position);
        }
        return removed;
    }

    @Override
    public int getItemCount() {
        if (hasMore
                || (errorVisible && loadFailed)
                || (items.size() == 0 && noDataVisible)) {
            return items.size() + 1;
        } else {
            if (hasMoreChecker != null && hasMoreChecker.hasMore()) {
                return items.size() + 1;
            }
            return items.size();
        }

    }

    /**
     * Counts only data items, excluding any footer row.
     */
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_LOADING) {
            LoadingViewHolder loading = (LoadingViewHolder) holder;
            if (loadingVisible) {
                loading.loadingView.setVisibility(View.VISIBLE);
            } else {
                loading.loadingView.setVisibility(View.GONE);
            }
            loadNextPage();
        } else if (getItemViewType(position) == TYPE_NO_DATA) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            if (noDataVisible) {
                noDataViewHolder.noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataViewHolder.noDataView.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == TYPE_ERROR) {
            final LoadErrorViewHolder errorViewHolder = (LoadErrorViewHolder) holder;
            errorViewHolder.errorView.setClickable(true);
            errorViewHolder.errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hasMore = true;
                    loadFailed = false;
                    notifyItemChanged(errorViewHolder.getAdapterPosition());
                }
            });
            if (errorVisible) {
                errorViewHolder.errorView.setVisibility(View.VISIBLE);
            } else {
                errorViewHolder.errorView.setVisibility(View.GONE);
            }
        } else {
            BaseViewHolder iHold = (BaseViewHolder) holder;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) iHold.itemView
                    .getLayoutParams();
            // The height is reset on every bind because creation may have fixed it to a measured
            // height when the list was empty.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            iHold.itemView.setClickable(true);
            iHold.bind(getItem(position));
            if (itemClickListener != null) {
                // getAdapterPosition is read at click time, so the reported position reflects
                // inserts and removals since the bind.
                iHold.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder, holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Makes the view span all columns of a staggered grid.
     */
    private void setFullSpan(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params of other layout managers are left untouched.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    /**
     * Returns -1 when there are no rows.
     */
    public int getLastPosition() {
        return getItemCount() - 1;
    }

    /**
     * Tells a list of a change from its row first on, where it had oldCount rows: the rows that are there
     * in both counts are changed (a footer row that became an item or another footer), the rest inserted
     * or removed at the end.
     */
    public static void notifyRowsFrom(RecyclerView.Adapter<?> adapter, int first, int oldCount) {
        int newCount = adapter.getItemCount();
        // For example, when a load fails with 10 items and a loading row, the old count is 11 and
        // first is 10. With a visible error the new count is also 11, so only row 10 is reported
        // changed. With the error hidden the new count is 10, so row 10 is reported removed.
        if (Math.min(oldCount, newCount) > first) {
            adapter.notifyItemRangeChanged(first, Math.min(oldCount, newCount) - first);
        }
        if (newCount > oldCount) {
            adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
        } else if (newCount < oldCount) {
            adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
    }

    /**
     * Uses the first item in the list whose view type matches and whose holder factory returns
     * non-null. The factory is called twice: once to test and once for the returned holder.
     * Returns null when no current item has this type.
     */
    protected BaseViewHolder<?> createItemViewHolder(int viewType, ViewGroup parent) {
        for(MediaItem item : items){
            if(item.getViewType() == viewType && item.getViewItemViewHolder(viewType, parent) != null){
                return item.getViewItemViewHolder(viewType, parent);
            }
        }
        return null;
    }

    /**
     * Returns 0 when no item supplies a positive layout id. The ViewStub then has no valid layout
     * and its inflate throws the IllegalArgumentException caught in onCreateViewHolder.
     */
    protected int getItemLayoutRes(int viewType) {
        for(MediaItem item : items){
            if(item.getViewType() == viewType&& item.getItemLayoutId(viewType)>0){
                return item.getItemLayoutId(viewType);
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_LOADING) {
            View loading = LayoutInflater.from(context).inflate(
                    R.layout.base_recycleview_item_loading, parent,
                    false);
            ViewStub vStub = (ViewStub) loading.findViewById(R.id.view_stub_loading);
            vStub.setLayoutResource(loadingLayoutRes > 0 ? loadingLayoutRes
                    : R.layout.view_loading_indicator_item);
            vStub.inflate();
            // A per-adapter drawable wins over the static one. With neither set, the layout's own
            // drawable stays.
            if (loadingDrawable != null) {
                ((ProgressBar) loading.findViewById(R.id.progressbar_loading))
                        .setIndeterminateDrawable(loadingDrawable);
            } else if (progressDrawable != null) {
                ((ProgressBar) loading.findViewById(R.id.progressbar_loading))
                        .setIndeterminateDrawable(progressDrawable);
            }
            if (!TextUtils.isEmpty(loadingText) && loading.findViewById(R.id.tv_text_des) != null
                    && loading.findViewById(R.id.tv_text_des) instanceof TextView) {
                ((TextView) loading.findViewById(R.id.tv_text_des)).setText(loadingText);
            }
            // The edge padding applies only to the loading row, and only when at least one side
            // value is positive.
            if (edgePaddingH > 0 || edgePaddingV > 0) {
                loading.setPadding(edgePaddingH, edgePaddingV, edgePaddingH, edgePaddingV);
            }
            holder = new LoadingViewHolder(loading);
            // Makes the footer occupy the whole width in a staggered grid instead of a single
            // column.
            setFullSpan(loading);
        } else if (viewType == TYPE_NO_DATA) {
            View noData = LayoutInflater.from(context)
                    .inflate(R.layout.base_recycleview_item_nodata,
                            parent, false);
            ViewStub vStub = (ViewStub) noData.findViewById(R.id.view_stub_no_data);
            vStub.setLayoutResource(noDataLayoutRes > 0 ? noDataLayoutRes
                    : R.layout.view_no_data_warning);
            vStub.inflate();
            if (!TextUtils.isEmpty(noDataText) && noData.findViewById(R.id.tv_no_data) != null
                    && noData.findViewById(R.id.tv_no_data) instanceof TextView) {
                ((TextView) noData.findViewById(R.id.tv_no_data)).setText(noDataText);
            }
            holder = new NoDataViewHolder(noData);
            setFullSpan(noData);
        } else if (viewType == TYPE_ERROR) {
            View errorView = LayoutInflater.from(context).inflate(
                    R.layout.base_recycleview_item_load_error, parent, false);
            ViewStub vStub = (ViewStub) errorView.findViewById(R.id.view_stub_load_data_error);
            vStub.setLayoutResource(errorLayoutRes > 0 ? errorLayoutRes
                    : R.layout.view_load_data_error);
            vStub.inflate();
            if (!TextUtils.isEmpty(errorText)
                    && errorView.findViewById(R.id.tv_load_data_error) != null
                    && errorView.findViewById(R.id.tv_load_data_error) instanceof TextView) {
                ((TextView) errorView.findViewById(R.id.tv_load_data_error)).setText(errorText);
            }
            holder = new LoadErrorViewHolder(errorView);
            setFullSpan(errorView);
        } else {
            View content = LayoutInflater.from(context).inflate(R.layout.base_recycle_item_content,
                    parent, false);
            try {
                ViewStub vStub = (ViewStub) content.findViewById(R.id.view_stub);
                vStub.setLayoutResource(getItemLayoutRes(viewType));
                vStub.inflate();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content
                    .getLayoutParams();
            if (getDataCount() == 0) { // Just display 1 view
                lp.height = content.getMeasuredHeight();
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (matchWidth) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            lp.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
            content.setLayoutParams(lp);
            // The content wrapper is passed as the parent, so the item's holder is built around
            // the already inflated wrapper.
            BaseViewHolder<?> vh = createItemViewHolder(viewType, (ViewGroup) content);
            vh.setAdapter(this);
            holder = vh;
        }
        return holder;
    }

    /**
     * Does nothing while a request is in flight or when no request URL is set. The listener below
     * updates items, hasMore, loadFailed and isLoading, then reports row changes.
     */
    public synchronized void loadNextPage() {
        if (!isLoading && !TextUtils.isEmpty(requestUrl)) {
            ListResponseListener<T> responseListener = new ListResponseListener<T>() {

                @Override
                public void onStart() {
                    isLoading = true;
                    if (loadListener != null) {
                        loadListener.onLoadMore();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    int last = getLastPosition();
                    isLoading = false;
                    hasMore = false;
                    loadFailed = true;
                    notifyRowsFrom(LoadingRecyclerAdapter.this, items.size(), last + 1);
                    if (loadListener != null) {
                        loadListener.onLoadMoreResult(false, 0, null);
                    }

                }

                @Override
                public void onListResult(boolean success, String message, ArrayList<T> response,
                        ApiResponse resp) {
                    // A successful but empty page ends paging without marking a failure, because
                    // loadFailed is set to !success, which is false. The footer then becomes
                    // no-data when the list is empty, or is removed.
                    if (success && response != null && response.size() > 0) {
                        // loading result
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        int first = getLastPosition();
                        // For example, with pageSize 20, a page of 12 items sets hasMore to false,
                        // so the loading row becomes an item and no footer is added unless a
                        // visible footer case or the checker applies.
                        if (response.size() < pageSize) {
                            hasMore = false;
                        }
                        if (loadedViewType != 0) {
                            for (T t : response) {
                                t.setViewType(loadedViewType);
                            }
                        }
                        items.addAll(response);
                        // first + 1 is the row count before this page was added.
                        notifyRowsFrom(LoadingRecyclerAdapter.this, items.size() - response.size(), first + 1);
                        if (loadListener != null) {
                            loadListener.onLoadMoreResult(true, response.size(), resp);
                        }

                    } else {
                        int last = getLastPosition();
                        hasMore = false;
                        loadFailed = !success;
                        notifyRowsFrom(LoadingRecyclerAdapter.this, items.size(), last + 1);
                        if (loadListener != null) {
                            loadListener.onLoadMoreResult(false, 0, null);
                        }
                    }
                    isLoading = false;
                }
            };
            ApiRequestBuilder<T> builder = new ApiRequestBuilder<T>(requestUrl, itemClass, context,
                    requestConfig);
            // The same requestParams map is reused and modified, so the offset and limit entries
            // stay in it and are overwritten on each page.
            LinkedHashMap<String, String> params = getRequestParams();
            if (sendPaging) {
                // By default the offset is the number of loaded items. For example, after two
                // pages of 20 the request sends offset 40 and limit 20.
                params.put(getOffsetKey(), String.valueOf(getOffset()));
                params.put(getLimitKey(), String.valueOf(getLimit()));
            }
            builder.params = params;
            builder.listListener = responseListener;
            builder.dataKey = dataKey;
            builder.parser = listParser;
            builder.shouldCache = useCache;
            requestKey = builder.resolveUrl();
            builder.executeForList();
        }
    }

    /**
     * Created on first use so that callers and subclasses can add parameters before the first
     * request.
     */
    protected LinkedHashMap<String, String> getRequestParams() {
        if (requestParams == null) {
            requestParams = new LinkedHashMap<>();
        }
        return requestParams;
    }

    /**
     * The query keys are overridable so subclasses can match other paging parameter names.
     */
    protected String getOffsetKey() {
        return "offset";
    }

    protected int getOffset() {
        if (offsetProvider != null) {
            return offsetProvider.getOffset();
        } else {
            return items.size();
        }
    }

    protected String getLimitKey() {
        return "limit";
    }

    protected int getLimit() {
        return pageSize;
    }

    /**
     * Cancels the last request by its tag and clears the items. Setting hasMore to true makes the
     * single remaining row a loading row, so the next bind starts again from offset 0 unless an
     * OffsetProvider is set.
     */
    public void reset() {
        if (!TextUtils.isEmpty(requestKey)) {
            RequestManager.getInstance().cancelByTag(requestKey);
        }
        items.clear();
        hasMore = true;
        this.notifyDataSetChanged();
    }

    /**
     * Set by a failed request or an unsuccessful result, and cleared when the error row is
     * clicked.
     */
    private boolean loadFailed = false;

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<?>) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<?>) holder).onDetached();
        }

    }

    /**
     * A value of -1, or any value that is not positive, means the footer uses its default layout.
     */
    private int loadingLayoutRes = -1, noDataLayoutRes = -1, errorLayoutRes = -1;
    protected Class<T> itemClass;

    /**
     * Looks up the inner loading view from the loading footer's inflated layout and hands it to
     * the ready listener, if one is set.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;

        public LoadingViewHolder(View itemView) {

            super(itemView);

            loadingView = itemView.findViewById(R.id.view_loading);
            if (loadingListener != null) {
                loadingListener.onViewReady(loadingView);
            }
        }
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public View noDataView;

        public NoDataViewHolder(View itemView) {

            super(itemView);

            noDataView = itemView.findViewById(R.id.view_no_data);
            if (noDataListener != null) {
                noDataListener.onViewReady(noDataView);
            }
        }
    }

    public class LoadErrorViewHolder extends RecyclerView.ViewHolder {
        public View errorView;

        public LoadErrorViewHolder(View itemView) {

            super(itemView);

            errorView = itemView.findViewById(R.id.view_load_data_error);
            if (errorListener != null) {
                errorListener.onViewReady(errorView);
            }
        }
    }

    public interface ViewReadyListener {

        void onViewReady(View view);
    }

    /**
     * When sendPaging is false, offset and limit are not added to the request. useCache is passed
     * to the request builder as shouldCache.
     */
    private boolean sendPaging = true;
    private boolean useCache = true;
    private int edgePaddingH = 0, edgePaddingV = 0;
    public int selectedPosition = -1;

}
