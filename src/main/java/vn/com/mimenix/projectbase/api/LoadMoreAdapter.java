/*
 * Adapts a paged list of MediaItem rows fetched from an API endpoint to a RecyclerView, appending
 * each page and keeping at most one trailing footer row that shows loading, error or no-data.
 * Pagination is driven by binding: when the loading footer is bound it calls loadNextPage, which
 * builds an ApiRequest with offset and limit parameters, and the callback appends results, updates
 * hasMore and hasError, and notifies the changed rows. getItemCount, getItemViewType and
 * getFooterPosition all derive from the items list and those flags, so the flags must be updated
 * before any notify call. Content rows take their view type, layout and holder from the MediaItems
 * themselves. Configuration is done through chained setters before the first bind.
 */
package vn.com.mimenix.projectbase.api;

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

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected LinkedHashMap<String, String> extraParams;
    /**
     * Starts true so the first layout pass gets a loading footer, whose bind triggers the first
     * fetch.
     */
    protected boolean hasMore = true;
    protected Context context;

    /**
     * Footer view types reuse string resource ids as distinct integer keys, so values returned by
     * MediaItem.getViewType must not equal any of them.
     */
    public static final int VIEW_TYPE_LOADING = R.string.type_loading;
    public static final int VIEW_TYPE_NO_DATA = R.string.type_no_data;
    public static final int VIEW_TYPE_ERROR = R.string.type_error_when_loading;

    protected int pageSize = 20;
    /**
     * Caps how many rows of a single response are appended, not the total size of the list.
     */
    protected int maxItems = 100000000;
    protected TagProvider requestOwner;
    /**
     * Set in the callback's onStart and cleared on result, error or reset; loadNextPage skips
     * while it is true, so repeated footer binds do not start parallel requests.
     */
    private boolean isLoading = false;

    protected int requestMethod = Request.Method.GET;
    protected String dataKey = "data";


    protected ArrayList<MediaItem> items;


    protected String url;


    private HasMoreCondition hasMoreCondition;

    private boolean matchParentWidth = false;

    /**
     * Applied as layout margins of each content row in onCreateViewHolder; loadDefaultPadding sets
     * all four to padding_standart_small.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;

    private String loadingText;
    private boolean loadingVisible = true;
    private boolean noDataVisible = true;
    private boolean errorVisible = true;
    /**
     * Any non-positive value selects the built-in layout for that footer.
     */
    private int loadingLayoutRes = -1;
    private int noDataLayoutRes = -1;
    private int errorLayoutRes = -1;
    private String noDataText;
    /**
     * Treated as a color resource id and only applied when greater than zero.
     */
    private int noDataTextColor;
    private String errorText;
    private int errorTextColor;
    private FooterViewCallback loadingCallback;
    private FooterViewCallback noDataCallback;
    private FooterViewCallback errorCallback;

    private boolean hasError = false;
    private OffsetProvider offsetProvider;
    private JsonListParser listParser;
    private boolean sendPaging = true;
    private boolean useCache = true;
    /**
     * Resolved URL of the last request started; reset passes it to RequestManager.cancelByTag.
     */
    private String pendingRequestTag;
    protected ResultCallback loadStateListener;
    private Drawable loadingDrawable;
    /**
     * Static, so shared by every adapter instance; an instance loadingDrawable takes precedence
     * over it.
     */
    public static Drawable defaultLoadingDrawable;

    /**
     * Padding for the loading footer only, applied when either value is greater than zero.
     */
    private int horizontalPadding = 0;
    private int verticalPadding = 0;


    public LoadMoreAdapter(Context context) {
        init(context, null);
    }

    public LoadMoreAdapter(Context context, ArrayList<MediaItem> items) {
        init(context, items);
    }

    private void init(Context context, ArrayList<MediaItem> items) {
        // A non-null list from the caller is stored as is, so addItems, reset and the page
        // callbacks change that same list object.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        // context has to be assigned before loadDefaultPadding, which reads dimensions from its
        // resources.
        this.placeholderOptions = ImageLoaderHelper.getDisplayOptions(R.drawable.drawable_plate_holder, context);
        loadDefaultPadding();
    }

    public LoadMoreAdapter setSendPaging(boolean sendPaging) {
        this.sendPaging = sendPaging;
        return this;
    }

    public LoadMoreAdapter setNoDataVisible(boolean noDataVisible) {
        this.noDataVisible = noDataVisible;
        return this;
    }

    public LoadMoreAdapter setErrorVisible(boolean errorVisible) {
        this.errorVisible = errorVisible;
        return this;
    }

    public LoadMoreAdapter setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        return this;
    }

    public LoadMoreAdapter setListParser(JsonListParser listParser) {
        this.listParser = listParser;
        return this;
    }

    public LoadMoreAdapter setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public LoadMoreAdapter setOffsetProvider(OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
        return this;
    }

    public LoadMoreAdapter setHasMoreCondition(HasMoreCondition hasMoreCondition) {
        this.hasMoreCondition = hasMoreCondition;
        return this;
    }


    private void loadDefaultPadding() {
        paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        paddingRight = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        paddingTop = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
    }

    /**
     * Sets all four content-row margins; it only affects holders created afterwards, since margins
     * are applied in onCreateViewHolder.
     */
    public void setPadding(int padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
        this.paddingTop = padding;
        this.paddingBottom = padding;
    }


    public LoadMoreAdapter setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        return this;
    }

    public LoadMoreAdapter setHasError(boolean hasError) {
        this.hasError = hasError;
        return this;
    }


    public LoadMoreAdapter setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }


    public LoadMoreAdapter setUrl(String url) {
        this.url = url;
        return this;
    }


    /**
     * Stores the TagProvider handed to each ApiRequest built in loadNextPage.
     */
    public LoadMoreAdapter setRequestParams(TagProvider requestOwner) {
        this.requestOwner = requestOwner;
        return this;
    }

    public LoadMoreAdapter setExtraParams(LinkedHashMap<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    private ParseConfig parseConfig;

    /**
     * Stores the ParseConfig passed to each ApiRequest.
     */
    public LoadMoreAdapter setItemTypeResolver(ParseConfig parseConfig) {
        this.parseConfig = parseConfig;
        return this;
    }

    public void setLoadStateListener(ResultCallback loadStateListener) {
        this.loadStateListener = loadStateListener;
    }

    public LoadMoreAdapter setShowLoading(boolean show) {
        this.loadingVisible = show;
        return this;
    }

    /**
     * Returns null for out-of-range positions, including the footer position, instead of throwing;
     * getItemViewType relies on this.
     */
    public MediaItem getItem(int position) {
        MediaItem mediaItem = null;
        try {
            mediaItem = items.get(position);
        } catch (Exception ex) {

        }
        return mediaItem;
    }

    public ArrayList<MediaItem>
    getItems() {
        return items;
    }


    public void addItems(ArrayList<MediaItem> mediaItems) {
        if (mediaItems != null) {
            if (items == null) {
                items = new ArrayList<MediaItem>();
            }
            // Captured before addAll because getItemCount changes with the list; with 20 items
            // plus a loading footer it is 20, and after adding 5 notifyRowsFrom receives 20 and
            // 21.
            int footerPosition = getFooterPosition();
            items.addAll(mediaItems);
            LoadingRecyclerAdapter.notifyRowsFrom(this, items.size() - mediaItems.size(), footerPosition + 1);
        }
    }

    public MediaItem removeItem(int position) {
        MediaItem removedItem = null;
        if (items != null && position >= 0 && position < items.size()) {
            removedItem = items.remove(position);
            notifyItemRemoved(position);
        }
        return removedItem;
    }

    @Override
    public int getItemCount() {
        // One extra row is reserved for the footer (loading, error or no-data view)
        if (hasMore || (errorVisible && hasError) || (items.size() == 0 && noDataVisible)) {
            return items.size() + 1;
        } else if (hasMoreCondition != null && hasMoreCondition.test()) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Footer types are chosen in priority order: with hasMore false, hasError true,
        // errorVisible true and an empty list, the result is ERROR rather than NO_DATA.
        if (position == getFooterPosition()) {
            if (hasMore) {
                return VIEW_TYPE_LOADING;
            } else if (hasError && errorVisible) {
                return VIEW_TYPE_ERROR;
            } else if (items.size() == 0) {
                return VIEW_TYPE_NO_DATA;
            } else if (hasMoreCondition != null && hasMoreCondition.test()) {
                return VIEW_TYPE_NO_DATA;
            }
        }
        // At any other position a null item makes getViewType throw, and the catch falls back to
        // the loading type.
        try {
            return getItem(position).getViewType();
        } catch (Exception ex) {
            ex.printStackTrace();
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // getItemViewType may be evaluated up to three times here, so the flags must not change
        // during a bind.
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            LoadingViewHolder holder = (LoadingViewHolder) viewHolder;
            if (loadingVisible) {
                holder.loadingView.setVisibility(View.VISIBLE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
            }
            // Binding the loading footer is what requests the next page, so scrolling it into view
            // drives pagination; loadNextPage ignores the call while a request runs or when url is
            // empty.
            loadNextPage();
        } else if (getItemViewType(position) == VIEW_TYPE_NO_DATA) {
            NoDataViewHolder holder = (NoDataViewHolder) viewHolder;
            if (noDataVisible) {
                holder.noDataView.setVisibility(View.VISIBLE);
            } else {
                holder.noDataView.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_ERROR) {
            ErrorViewHolder holder = (ErrorViewHolder) viewHolder;
            holder.errorView.setClickable(true);
            // Retry: setting hasMore and clearing hasError turns this row into the loading type,
            // and notifyItemChanged makes RecyclerView rebind it through the loading branch, which
            // calls loadNextPage.
            holder.errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasMore = true;
                    hasError = false;
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
            if (errorVisible) {
                holder.errorView.setVisibility(View.VISIBLE);
            } else {
                holder.errorView.setVisibility(View.GONE);
            }
        } else {
            BaseViewHolder holder = (BaseViewHolder) viewHolder;

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Resets any height fixed at creation time for an empty list, so reused rows always
            // wrap their content.
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;

            holder.itemView.setClickable(true);
            holder.bind(this.getItem(position));
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it stays correct after rows above
                        // are inserted or removed.
                        itemClickListener.onItemClick(viewHolder, viewHolder.getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Makes footer rows span every column of a StaggeredGridLayoutManager; other layout managers
     * are left untouched.
     */
    private void applyFullSpan(View view) {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        }
    }

    /**
     * When no footer row exists this is the index of the last item, which getItemViewType then
     * resolves from the item itself.
     */
    protected int getFooterPosition() {
        return getItemCount() - 1;
    }

    /**
     * Takes the first item in the current list with this view type whose getViewItemViewHolder
     * returns non-null, calls that method again to obtain the returned holder, and returns null
     * when no item matches.
     */
    protected BaseViewHolder<?> createItemViewHolder(int viewType, ViewGroup container) {
        BaseViewHolder<?> itemViewHolder = null;
        for (MediaItem item : items) {
            if (item.getViewType() == viewType && item.getViewItemViewHolder(viewType, container) != null) {
                itemViewHolder = item.getViewItemViewHolder(viewType, container);
                break;
            }
        }

        return itemViewHolder;
    }

    /**
     * Returns 0 when no current item of this type supplies a positive layout id.
     */
    protected int getLayoutIdForType(int viewType) {
        int layoutId = 0;
        for (MediaItem item : items) {
            if (item.getViewType() == viewType && item.getItemLayoutId(viewType) > 0) {
                layoutId = item.getItemLayoutId(viewType);
                break;
            }
        }

        return layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.base_recycleview_item_loading, parent, false);
            ViewStub viewStub = (ViewStub) footerView.findViewById(R.id.view_stub_loading);
            // A custom loading layout must contain view_loading, which LoadingViewHolder looks up,
            // and progressbar_loading whenever a drawable is set.
            viewStub.setLayoutResource(loadingLayoutRes > 0 ? loadingLayoutRes : R.layout.view_loading_indicator_item);
            viewStub.inflate();

            if (loadingDrawable != null) {
                ((ProgressBar) footerView.findViewById(R.id.progressbar_loading)).setIndeterminateDrawable(loadingDrawable);
            } else if (defaultLoadingDrawable != null) {
                ((ProgressBar) footerView.findViewById(R.id.progressbar_loading)).setIndeterminateDrawable(defaultLoadingDrawable);
            }

            if (!TextUtils.isEmpty(loadingText) && footerView.findViewById(R.id.tv_text_des) != null
                    && footerView.findViewById(R.id.tv_text_des) instanceof TextView) {
                ((TextView) footerView.findViewById(R.id.tv_text_des)).setText(loadingText);
            }

            if (horizontalPadding > 0 || verticalPadding > 0) {
                footerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            }

            RecyclerView.ViewHolder viewHolder = new LoadingViewHolder(footerView);
            applyFullSpan(footerView);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_NO_DATA) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.base_recycleview_item_nodata, parent, false);

            ViewStub viewStub = (ViewStub) footerView.findViewById(R.id.view_stub_no_data);
            viewStub.setLayoutResource(noDataLayoutRes > 0 ? noDataLayoutRes : R.layout.view_no_data_warning);
            viewStub.inflate();

            if (!TextUtils.isEmpty(noDataText) && footerView.findViewById(R.id.tv_no_data) != null
                    && footerView.findViewById(R.id.tv_no_data) instanceof TextView) {
                TextView noDAtaText = (TextView) footerView.findViewById(R.id.tv_no_data);
                noDAtaText.setText(noDataText);
                // The color is looked up as a resource id, so a raw ARGB value would not work
                // here.
                if (noDataTextColor > 0) {
                    noDAtaText.setTextColor(context.getResources().getColor(noDataTextColor));
                }
            }
            RecyclerView.ViewHolder viewHolder = new NoDataViewHolder(footerView);
            applyFullSpan(footerView);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_ERROR) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.base_recycleview_item_load_error, parent, false);
            ViewStub viewStub = (ViewStub) footerView.findViewById(R.id.view_stub_load_data_error);
            viewStub.setLayoutResource(errorLayoutRes > 0 ? errorLayoutRes : R.layout.view_load_data_error);
            viewStub.inflate();

            if (!TextUtils.isEmpty(errorText) && footerView.findViewById(R.id.tv_load_data_error) != null
                    && footerView.findViewById(R.id.tv_load_data_error) instanceof TextView) {
                TextView errorLoadText = (TextView) footerView.findViewById(R.id.tv_load_data_error);
                errorLoadText.setText(errorText);
                if (errorTextColor > 0) {
                    errorLoadText.setTextColor(context.getResources().getColor(errorTextColor));
                }
            }
            RecyclerView.ViewHolder viewHolder = new ErrorViewHolder(footerView);
            applyFullSpan(footerView);
            return viewHolder;
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.base_recycle_item_content, parent, false);

            try {
                ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.view_stub);
                // When no item supplies a layout the id is 0, ViewStub.inflate throws
                // IllegalArgumentException, and the catch only logs it, leaving the row as the
                // bare wrapper.
                viewStub.setLayoutResource(getLayoutIdForType(viewType));
                viewStub.inflate();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            RecyclerView.LayoutParams ll = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // With an empty list the row takes the wrapper's current measured height; otherwise it
            // wraps content, and onBindViewHolder sets WRAP_CONTENT again on every bind.
            if (getDataCount() == 0) {
                ll.height = itemView.getMeasuredHeight();
            } else {
                ll.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            }

            if (matchParentWidth) {
                ll.width = RecyclerView.LayoutParams.MATCH_PARENT;
            }

            ll.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
            itemView.setLayoutParams(ll);


            // The wrapper's root must be a ViewGroup, and some current item of this type must
            // supply a holder, because setAdapter is called on the result directly.
            BaseViewHolder<?> itemViewHolder = createItemViewHolder(viewType, (ViewGroup) itemView);
            itemViewHolder.setAdapter(this);

            return itemViewHolder;

        }
    }

    public synchronized void loadNextPage() {
        if (!isLoading && !TextUtils.isEmpty(url)) {
            // The callback updates shared state before notifying, so that counts and footer
            // positions computed during the notify match the new data.
            ListCallback loaddataCallback = new ListCallback() {
                @Override
                public void onStart() {
                    isLoading = true;
                    if (loadStateListener != null) {
                        loadStateListener.onStart();
                    }
                }

                @Override
                public void onError(String message) {
                    // Read before the flags change so it reflects the old row count; rows are then
                    // re-notified from items.size(), where the footer becomes an error row if
                    // errorVisible, or otherwise a no-data row or nothing.
                    int footerPosition = getFooterPosition();
                    isLoading = false;
                    hasMore = false;
                    hasError = true;
                    LoadingRecyclerAdapter.notifyRowsFrom(LoadMoreAdapter.this, items.size(), footerPosition + 1);
                    if (loadStateListener != null) {
                        loadStateListener.onResult(false, 0, null);
                    }
                }

                @Override
                public void onResult(boolean success, String message, ArrayList<BaseModel> result, ApiResponse response) {
                    isLoading = false;
                    if (success && result != null && result.size() > 0) {

                        if (items == null) {
                            items = new ArrayList<MediaItem>();
                        }
                        int footerPosition = getFooterPosition();
                        // A short page ends paging: with pageSize 20 and 13 results hasMore
                        // becomes false; a full page of 20 keeps hasMore true, so the next footer
                        // bind loads again.
                        if (result.size() < pageSize) {
                            hasMore = false;
                        }
                        int count = Math.min(result.size(), maxItems);
                        for (int i = 0; i < count; i++) {
                            // The parser's results must be MediaItem instances, since each is cast
                            // before being added.
                            items.add((MediaItem) result.get(i));
                        }
                        // With 40 items and a loading footer at 40, appending 20 passes 40 as the
                        // first new row and 41 as the old row count.
                        LoadingRecyclerAdapter.notifyRowsFrom(LoadMoreAdapter.this, items.size() - count, footerPosition + 1);
                        if (loadStateListener != null) {
                            loadStateListener.onResult(true, result.size(), response);
                        }
                    } else {
                        // A successful but empty page also ends paging without an error; the
                        // footer then becomes a no-data row only if the list is empty and
                        // noDataVisible is set.
                        int footerPosition = getFooterPosition();
                        hasMore = false;
                        hasError = !success;
                        LoadingRecyclerAdapter.notifyRowsFrom(LoadMoreAdapter.this, items.size(), footerPosition + 1);
                        if (loadStateListener != null) {
                            loadStateListener.onResult(false, 0, response);
                        }
                    }
                }

            };

            ApiRequest loader = new ApiRequest(url, parseConfig, context, requestOwner);

            loader.setMethod(requestMethod);
            // This is the adapter's own map, so offset and limit stay in extraParams after the
            // request; later calls overwrite the same keys, and isSameRequest sees them too.
            LinkedHashMap<String, String> extraParams = this.getExtraParams();
            if (sendPaging) {
                // With 40 items loaded, no OffsetProvider and pageSize 20, this sends offset=40
                // and limit=20.
                extraParams.put(getOffsetParamName(), String.valueOf(getOffsetValue()));
                extraParams.put(getLimitParamName(), String.valueOf(getLimitValue()));
            }
            loader.params = extraParams;
            loader.dataKey = dataKey;
            loader.listParser = listParser;
            loader.shouldCache = useCache;
            // Computed after all parameters are set, so reset can cancel exactly this request.
            pendingRequestTag = loader.resolveUrl();
            loader.executeForList(loaddataCallback);
        }
    }

    protected LinkedHashMap<String, String> getExtraParams() {
        if (extraParams == null) {
            extraParams = new LinkedHashMap<>();
        }
        return extraParams;
    }

    /**
     * Overridable to rename the paging parameters; getLimitParamName works the same way.
     */
    protected String getOffsetParamName() {
        return "offset";
    }

    protected int getOffsetValue() {
        // Defaults to the number of loaded rows, so each page starts where the list ends.
        return offsetProvider != null ? offsetProvider.getOffset() : items.size();
    }

    protected String getLimitParamName() {
        return "limit";
    }

    protected int getLimitValue() {
        return pageSize;
    }

    /**
     * Cancels the pending request, empties the list and restores the initial flags;
     * notifyDataSetChanged then rebinds a loading footer, which fetches the first page again if
     * url is set. isLoading is cleared so the cancelled request does not block that new load.
     */
    public void reset() {
        if (!TextUtils.isEmpty(pendingRequestTag)) {
            RequestManager.getInstance().cancelByTag(pendingRequestTag);
        }
        items.clear();
        hasMore = true;
        hasError = false;
        isLoading = false;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only content rows are BaseViewHolder instances; footer holders skip the attach and
        // detach hooks.
        if (holder instanceof BaseViewHolder)
            ((BaseViewHolder<?>) holder).onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BaseViewHolder)
            ((BaseViewHolder<?>) holder).onDetached();
    }

    protected DisplayImageOptions placeholderOptions;
    private ItemClickListener itemClickListener;
    public int selectedPosition = -1;

    public boolean isSameRequest(LoadMoreAdapter other) {
        // Compares the full URL including parameters, so after a load the written offset and limit
        // take part in the comparison.
        return ApiRequest.buildUrl(url, extraParams).equals(ApiRequest.buildUrl(other.url, other.extraParams));
    }


    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;

        /**
         * The footer callback runs once, when the holder is created, not on every bind; the view
         * it receives comes from whichever stub layout was inflated.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.view_loading);
            if (loadingCallback != null) {
                loadingCallback.onBind(loadingView);
            }
        }

    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public View noDataView;

        /**
         * noDataView must exist in the inflated layout, because onBindViewHolder calls
         * setVisibility on it.
         */
        public NoDataViewHolder(View itemView) {
            super(itemView);
            noDataView = itemView.findViewById(R.id.view_no_data);
            if (noDataCallback != null) {
                noDataCallback.onBind(noDataView);
            }
        }

    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        public View errorView;

        /**
         * The retry click listener and visibility are set on errorView during bind, so custom
         * error layouts must keep view_load_data_error.
         */
        public ErrorViewHolder(View itemView) {
            super(itemView);
            errorView = itemView.findViewById(R.id.view_load_data_error);
            if (errorCallback != null) {
                errorCallback.onBind(errorView);
            }
        }

    }

    /**
     * Lets callers customise a footer view once when its holder is created, separately for
     * loading, no-data and error.
     */
    public static interface FooterViewCallback {
        void onBind(View view);
    }

    /**
     * Returning true keeps a footer row after paging has ended and shows it as no-data; it is
     * evaluated on every count and type query.
     */
    public interface HasMoreCondition {
        boolean test();
    }

    /**
     * Replaces the loaded row count as the offset value sent with each page request.
     */
    public interface OffsetProvider {
        int getOffset();
    }

    /**
     * Receives the holder and its current adapter position when a content row is clicked.
     */
    public interface ItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
