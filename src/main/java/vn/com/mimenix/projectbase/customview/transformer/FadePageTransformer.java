/*
 * Fades the incoming page in behind the current one as a ViewPager scrolls, and does so only on
 * API levels above GINGERBREAD_MR1. Pages at or left of center are reset to full opacity and
 * normal size, and pages more than one width away on either side are made transparent.
 */
package vn.com.mimenix.projectbase.customview.transformer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

            final float alpha;
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                alpha = 0;
                view.setAlpha(alpha);

            } else if (position <= 0) { // [-1,0]
                alpha = 1;

                view.setAlpha(alpha);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Scale falls in a straight line from 1.0 at position 0 to 0.75 at position 1; for
                // example, at 0.5 it is 0.5*0.25+0.75 = 0.875.
                float scale = ((1 - Math.abs(position)) * 0.25f) + 0.75f;
                alpha = 1 - position;

                view.setAlpha(alpha);

                // Shifting left by position page widths cancels the pager's own scroll, so the
                // page stays stacked under the current one while it fades.
                view.setTranslationX(pageWidth * -position);
                view.setScaleX(scale);
                view.setScaleY(scale);

            } else { // (1,+Infinity]
                alpha = 0;
                view.setAlpha(alpha);
            }
        }
    }
}
