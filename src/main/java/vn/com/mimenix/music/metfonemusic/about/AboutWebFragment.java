/*
 * Displays the HTML body of one service in a WebView. The service is read from the arguments, and
 * its name is put in front as a bold paragraph. The result is wrapped in a page with a bundled
 * font and styling before it is loaded. A chrome client drives a progress bar while the page
 * loads. Links clicked inside the page open in the same WebView.
 */
package vn.com.mimenix.music.metfonemusic.about;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.AboutService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseFragment;

public class AboutWebFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private AboutService aboutService;

    /**
     * Keeps the bar visible while progress is below 100. At 100 it hides the bar and resets it to
     * 0, so the next load starts empty. For example, 40 leaves it visible at 40, and 100 leaves it
     * invisible at 0.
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
        // progressBar must be found before any load starts, because chromeClient writes to it on
        // every progress callback.
        webView = (WebView) rootView.findViewById(R.id.webview_news);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_load_news);

        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of passing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });

        loadArguments();
    }

    private void loadArguments() {
        // The cast expects "service extra" to hold an AboutService. If the argument is missing,
        // the getName() call below throws.
        aboutService = (AboutService) getArguments().getSerializable("service extra");

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.about_service_guideline) + ": " + aboutService.getName().toUpperCase(), false);

        showContent();
    }

    private void showContent() {
        // A null or empty body shows the no-data message and leaves the WebView with no content.
        if (TextUtils.isEmpty(aboutService.body)) {
            getBaseActivity().showMessage(vn.com.mimenix.projectbase.R.string.no_data);
        } else {
            final String data = wrapHtml("<p><b>" + aboutService.getName() + "</b></p>" + aboutService.body);

            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", null);
        }
    }

    /**
     * Places the content in a full HTML document. Its stylesheet sets the bundled font for the
     * page, justifies the text and removes page margins. It also caps image width at 100% so wide
     * images scale down to the view.
     */
    private String wrapHtml(String content) {
        return "<html><head>" +
                "<style type=\"text/css\">@font-face {font-family: Hanuman-Regular !important;" +
                "src: url(\"file:///android_asset/fonts/Hanuman-Regular.ttf\")}" +
                "html, " +
                "body{font-family: Hanuman-Regular !important;font-size: medium;text-align: justify;" +
                "margin: 0;padding: 0;}h1," +
                " h2, " +
                "h3, " +
                "h4, " +
                "h5, " +
                "h6, " +
                "p{margin-top: 0;}fieldset," +
                "img{border: 0;}img{display: inline;height: auto !important;max-width: 100%;}" +
                "p.p-chuthich{left: 0!important;margin-left: auto;margin-right: auto;max-width:90%!important;}</style></head>" +
                "<body>" + content + "</body></html>";
    }
}
