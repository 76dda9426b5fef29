package vn.com.mimenix.projectbase.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreen.HomeActivityBase;

/**
 * Base model class of items that can be display on screen
 */
public class MediaItem extends BaseModel {
    /**
     * Cache of default view type per sub class name
     */
    protected static HashMap<String, Integer> typeIdCache;

    /**
     * saved view type value, use getViewType to retrieve the correct value
     */
    private int viewType;

    @SerializedName("thumbUrl")
    protected String thumb;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("vegaContent")
    public String vegaContent;

    /**
     * An explicit setViewType value wins, but 0 means unset, so a stored 0 always falls back to
     * the default.
     */
    public int getViewType() {
        if (viewType == 0) {
            synchronized (getClass()) {
                if (viewType == 0) {
                    viewType = getTypeDefault();
                }
            }
        }
        return viewType;
    }

    /**
     * Default view type: the sum of the characters of the class name.
     */
    public int getTypeDefault() {
        if (typeIdCache == null) {
            synchronized (MediaItem.class) {
                if (typeIdCache == null) {
                    typeIdCache = new HashMap<>();
                }
            }
        }
        // Cached by full class name, so each subclass sums its name only once.
        if (!typeIdCache.containsKey(getClass().getName())) {
            synchronized (getClass()) {
                if (!typeIdCache.containsKey(getClass().getName())) {
                    int id = 0;
                    String className = getClass().getName();
                    // Example: the name "a.B" gives 97 + 46 + 66 = 209. Different names with the
                    // same sum share a view type.
                    for (int i = 0, n = className.length(); i < n; i++) {
                        id += className.charAt(i);
                    }
                    typeIdCache.put(getClass().getName(), id);
                }
            }
        }
        return typeIdCache.get(getClass().getName());
    }

    /**
     * Return view layout id for the given view type, 0 by default.
     */
    public int getItemLayoutId(int viewType) {
        // Subclasses override this and getViewItemViewHolder; the defaults are 0 and null.
        return 0;
    }

    /**
     * Create list item view holder, null by default.
     */
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return null;
    }

    public MediaItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Banner and poster fall back to the thumbnail unless a subclass overrides them.
     */
    public String getBanner() {
        return getThumb();
    }

    public String getPoster() {
        return getThumb();
    }

    public void showDetail(HomeActivityBase homeActivityBase) {

    }

    public void showDetail(vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase homeActivityBase) {

    }
}
