/*
 * Asks AccountApi to switch the app language to Khmer when the device language code is "km", and
 * to English otherwise. It then schedules a one-shot Timer that starts MainActivity and finishes
 * the splash activity. onDestroy cancels that Timer, so leaving the splash early opens nothing.
 */
package vn.com.mimenix.music.metfonemusic.splash;

import android.content.Intent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.base.BaseLoadFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;

public class SplashFragment extends BaseLoadFragment {

    /**
     * Wall-clock time taken right after the language request; scheduleNavigation measures the
     * elapsed work against it.
     */
    private long startTime;
    private Timer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        if (Locale.getDefault().getLanguage().equals("km"))
            new AccountApi().changeLanguage("km", getBaseActivity(), getBaseActivity());
        else
            new AccountApi().changeLanguage("en", getBaseActivity(), getBaseActivity());
        startTime = System.currentTimeMillis();
        scheduleNavigation();
    }

    // Opens the main screen once at least one second has passed since startTime.
    private void scheduleNavigation() {
        long endTime = System.currentTimeMillis();
        long workTime = endTime - startTime;
        // If 3 ms passed since startTime, waitTime is 997. If more than 1000 ms passed, it goes
        // negative and the Math.max below clamps the delay to 0.
        long waitTime = 1000 - workTime;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the UI thread. SINGLE_TOP reuses
                // a MainActivity already on top of the stack instead of stacking a new one.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }, Math.max(waitTime, 0));
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel(); // the splash is gone before its second is up: it opens nothing
        }
        super.onDestroy();
    }

    @Override
    protected boolean requiresNetwork() {
        return true;
    }
}
