/*
 * Shows a captcha image loaded from the server beside an input field, with a refresh control.
 * Every constructor inflates the same layout and immediately loads a first image. Each refresh
 * loads a new image and empties the field.
 */
package vn.com.mimenix.music.metfonemusic.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class CaptchaView extends LinearLayout {
    private EditText captchaEditText;
    private ImageView captchaImage;

    public CaptchaView(Context context) {
        super(context);
        initViews();
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CaptchaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * This four-argument LinearLayout constructor exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CaptchaView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }

    private void initViews() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.captcha_view, this);

        // These ids must exist in the inflated layout, since refreshCaptcha uses both views
        // without null checks.
        captchaEditText = (EditText) findViewById(R.id.catpcha_login);
        captchaImage = (ImageView) findViewById(R.id.iv_catpcha_login);

        View ivRefreshCaptcha = findViewById(R.id.iv_refresh_catpcha);
        ivRefreshCaptcha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });

        refreshCaptcha();
    }

    public void refreshCaptcha() {
        // The current time in milliseconds makes each request URL distinct, so every refresh asks
        // the server for a fresh captcha instead of showing one the loader already holds.
        ImageLoader.getInstance().displayImage(ApplicationBase.serverUrl + "captcha?sid=" + System.currentTimeMillis(), captchaImage,
                ImageLoaderHelper.getDisplayOptions(R.drawable.drawable_plate_holder, getContext()));

        // The old answer no longer matches the new image, so the field is cleared.
        captchaEditText.setText("");
    }
}
