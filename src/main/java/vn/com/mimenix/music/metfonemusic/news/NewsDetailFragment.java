/*
 * Shows one news article in a WebView. loadArguments takes either a full News under "news extra"
 * or a SlideHome under "slide", whose item_id becomes the id of a bare News. loadNews then fetches
 * "news/detail" for that id behind a cancellable progress dialog. On success it wraps the title
 * and body in a styled HTML page and loads it. On an error it shows a message and leaves the
 * screen. handleArguments lets the host hand over another item, and the fragment reloads only when
 * the id differs.
 */
package vn.com.mimenix.music.metfonemusic.news;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.News;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.ObjectCallback;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class NewsDetailFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private News news;
    private SlideHome slide;

    /**
     * Drives the progress bar from page-load progress. At 100 the bar is hidden and reset to 0, so
     * the next load starts from an empty bar instead of a full one.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            if (progress >= 100) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_simple;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentNewsDetail");
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.new_title), false);

        webView = (WebView) rootView.findViewById(R.id.webview_news);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_load_news);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        loadArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.new_title), false);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Exactly one of the two extras must be present. If both or neither are set, neither
            // branch runs and news keeps its earlier value, which is null on first load.
            if (bundle.getSerializable("news extra") != null && bundle.getSerializable("slide") == null) {
                news = (News) getArguments().getSerializable("news extra");
            } else if (bundle.getSerializable("news extra") == null && bundle.getSerializable("slide") != null) {
                slide = (SlideHome) bundle.getSerializable("slide");
                // A slide carries only item_id, so this News holds nothing but the id until the
                // detail request fills in the rest.
                news = new News();
                news.id = slide.item_id;
            }
            // With no usable extra, news stays null and the fragment backs out at once. A null
            // bundle does nothing at all.
            if (news != null) {
                loadNews();
            } else {
                ((MainActivity) getContext()).onBackPressed();
            }
        }
    }

    private void loadNews() {
        final ApiRequest request = new ApiRequest("news/detail", new ItemTypeResolver() {
            @Override
            public Class<?> getModelClass(JSONObject jsonObject) {
                return News.class;
            }
        }, getActivity(), this);
        // The request sends only the id, so a News built from a slide is enough to fetch the full
        // article.
        request.setParams(RequestManager.toParams(Param.of("id", news.id)));
        request.executeWithCallback(new ObjectCallback() {
            @Override
            public void onStart() {
                getBaseActivity().showProgress(getString(vn.com.mimenix.projectbase.R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog drops the in-flight request, matched by its
                        // resolved URL as the tag, and then leaves the screen.
                        RequestManager.getInstance().cancelByTag(request.resolveUrl());
                        getBaseActivity().onBackPressed();
                    }
                });
            }

            @Override
            public void onError(String error) {
                getBaseActivity().showMessage(error);
                getBaseActivity().hideProgress();
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onResult(boolean isSuccess, BaseModel parsed, ApiResponse response) {
                getBaseActivity().hideProgress();
                if (isSuccess) {
                    // The parsed model replaces the placeholder News, including one built from a
                    // slide.
                    news = (News) parsed;
                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/Battambang-Regular.ttf");
                    // Html.fromHtml decodes entities and toString drops real markup. So
                    // "&lt;b&gt;" comes out as a literal "<b>" tag for the WebView, while any real
                    // tags in the body are stripped to their text.
                    String htmlContent = NewsDetailFragment.this.wrapHtml(Html.fromHtml("&lt;p&gt;&lt;b&gt;" + news.title + "&lt;/b&gt;&lt;/p&gt;" + news.body).toString());
                    webView.loadDataWithBaseURL("",htmlContent, "text/html", "UTF-8", null);
                } else {
                    getBaseActivity().showMessage(response.errorMessage);
                    getBaseActivity().onBackPressed();
                }
            }
        });

    }
    /**
     * Builds a full HTML document around the content. The CSS loads Hanuman regular and bold fonts
     * from app assets, justifies text, removes body margins and scales images to full width with
     * auto height.
     */
    private String wrapHtml(String content) {
        return "<html><head>" +
                "<style type=\"text/css\">@font-face {font-family: Hanuman !important;src: url(\"file:///android_asset/fonts/Hanuman-Regular.ttf\")}" +
                "@font-face {font-family: Hanuman !important;src: url(\"file:///android_asset/fonts/Hanuman-Bold.ttf\");font-weight: bold}" +
                "html, body{font-family: Hanuman !important;font-size: medium;text-align: justify;margin: 0;padding: 0;}" +
                "h1, h2, h3, h4, h5, h6, p{margin-top: 0;}" +
                "fieldset,img{border: 0;}" +
                "img{display: inline;height: auto !important;width: 100% !important;}" +
                "p.p-chuthich{left: 0!important;margin-left: auto;margin-right: auto;max-width:90%!important;}" +
                "</style></head>"
                + "<body>" + content + "</body></html>";
    }

    @Override
    public boolean handleArguments(Bundle data) {
        // The method returns false when it started a reload and true when it left the current
        // article as it is, including for null data.
        if (data == null) {
            return true;
        }
        News mnews = (News) data.getSerializable("news extra");
        // Reload only when a different news item is passed in
        if (mnews != null && (news == null || mnews.id == null || news.id == null || !mnews.id.equals(news.id))) {
            // The new item is written into the fragment's own arguments because loadArguments
            // reads only from there. This requires that the fragment was created with an arguments
            // bundle.
            getArguments().putSerializable("news extra", mnews);
            loadArguments();
            return false;
        }
        return true;
    }
}
