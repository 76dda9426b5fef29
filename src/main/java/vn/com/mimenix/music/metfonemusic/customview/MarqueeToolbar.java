/*
 * Makes the toolbar title scroll as a marquee. Each setTitle call first tries to locate the
 * toolbar's internal title TextView, then sets the title and selects that view. Once found, the
 * view is kept and the lookup is skipped on later calls.
 */
package vn.com.mimenix.music.metfonemusic.customview;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

public class MarqueeToolbar extends Toolbar {
    TextView titleView;
    boolean titleReady = false;

    public MarqueeToolbar(Context context) {
        super(context);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!titleReady) {
            // Looked up before super.setTitle. If the title view does not exist yet, the lookup
            // fails and is retried on the next call.
            titleReady = findTitleView();
        }
        super.setTitle(title);
        enableMarquee();
    }

    @Override
    public void setTitle(int resId) {
        if (!titleReady) {
            titleReady = findTitleView();
        }
        super.setTitle(resId);
        enableMarquee();
    }

    // Reaches the toolbar's private title view through reflection
    private boolean findTitleView() {
        try {
            Field titleTextViewField = Toolbar.class.getDeclaredField("mTitleTextView");
            titleTextViewField.setAccessible(true);
            titleView = (TextView) titleTextViewField.get(this);
            // A null field value throws here and is caught below, leaving titleReady false. The
            // fixed 500 px width bounds the title so longer text can scroll inside it.
            titleView.setWidth(500);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void enableMarquee() {
        if (titleView != null) {
            // A TextView's marquee scrolls only while the view is selected.
            titleView.setSelected(true);
        }
    }
}
