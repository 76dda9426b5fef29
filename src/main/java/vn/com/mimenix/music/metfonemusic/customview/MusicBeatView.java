/*
 * Lays out three beat bars side by side and animates them as a looping level meter. startAnimation
 * ends any running animator sets and starts one infinite maskY animation per bar, staggered by
 * start delay. Each bar waits for its first layout before its animator begins. stopAnimation only
 * switches the bars to their flat idle drawing; the animators are ended by the next startAnimation
 * or by detaching from the window. Detaching also empties the bar list, so the next start rebuilds
 * the bars.
 */
package vn.com.mimenix.music.metfonemusic.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.music.vtmetfone.R;

public class MusicBeatView extends LinearLayout {
    private List<BeatView> beatViews;
    private ArrayList<AnimatorSet> animatorSets;
    private Animator.AnimatorListener animatorListener;
    private boolean playing = false;
    /**
     * Placeholder until initFromAttributes loads the color_beat resource, which every constructor
     * does before any bars are built.
     */
    private int color = -9999;

    public MusicBeatView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public MusicBeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public MusicBeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        color = getContext().getResources().getColor(R.color.color_beat);
        setOrientation(HORIZONTAL);
        createBeatViews();
    }

    public void setColor(int color) {
        // Bars are rebuilt only when the color actually changes, because each BeatView takes its
        // color only at construction.
        if (color != this.color) {
            this.color = color;
            // recreate beatviews
            for (View beat : beatViews) {
                removeView(beat);
            }
            createBeatViews();
        }
    }

    private void createBeatViews() {
        // The animator list is replaced with an empty one, so the new bars stay still until
        // startAnimation runs.
        animatorSets = new ArrayList<>();
        if (beatViews != null) beatViews.clear();
        beatViews = new ArrayList<BeatView>();
        // Removing all children also drops bars left over after the list was cleared on detach.
        removeAllViews();

        BeatView beat = new BeatView(getContext(), color);
        beatViews.add(beat);
        addView(beat);

        beat = new BeatView(getContext(), color);
        beatViews.add(beat);
        addView(beat);

        beat = new BeatView(getContext(), color);
        beatViews.add(beat);
        addView(beat);
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    public void startAnimation() {
        playing = true;
        for (AnimatorSet animSet : animatorSets) { // the beats' earlier animations end: one runs per beat
            if (animSet != null) animSet.end();
        }
        animatorSets.clear();
        // After detach the list is empty, so the bars are rebuilt here before animating.
        if (beatViews == null || beatViews.size() == 0) createBeatViews();

        if (beatViews != null && beatViews.size() >= 3) {
            // Delays of 100, 200 and 300 ms offset the three bars so they do not move in step.
            animateBeat(beatViews.get(0), 100);
            animateBeat(beatViews.get(1), 200);
            animateBeat(beatViews.get(2), 300);
        }
    }

    public void animateBeat(final BeatView beatView, final long delay) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                beatView.setPlaying(true);
                // ObjectAnimator sets the value through setMaskY, which invalidates the bar, so
                // each frame redraws it. The range 0 to getTotalTime matches the span setCurrentY
                // folds.
                ObjectAnimator animator = ObjectAnimator.ofInt(beatView, "maskY",
                        new int[]{0, beatView.getTotalTime()});

                animator.setRepeatCount(ObjectAnimator.INFINITE);
                // Each 1500 ms cycle takes maskY from 0 to totalTime and starts over without end.
                animator.setDuration(1500);
                animator.setStartDelay(delay);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator);
                // The interpolator set on the AnimatorSet applies to its child animator, so maskY
                // advances at a constant rate.
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // One extra redraw is posted after the set ends. postInvalidateOnAnimation
                        // exists only from Jelly Bean, so older versions use postInvalidate.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            beatView.postInvalidate();
                        } else {
                            beatView.postInvalidateOnAnimation();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                // The caller's listener is added to every bar's set, so its callbacks fire once
                // per bar.
                if (animatorListener != null) animatorSet.addListener(animatorListener);

                animatorSets.add(animatorSet);
                animatorSet.start();
            }
        };

        // Starts only after the beat has been laid out, so its size is known
        if (!beatView.isSized()) {
            // Registering again replaces an earlier callback, so if startAnimation runs twice
            // before layout, only the latest request starts an animator for this bar.
            beatView.setAnimationSetupCallback(new BeatView.AnimationSetupCallback() {
                @Override
                public void onAnimationSetup(BeatView beatView) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (AnimatorSet animSet : animatorSets) {
            if (animSet != null) animSet.end();
        }
        // Only the list is cleared; the child views stay in this layout until createBeatViews
        // removes them.
        if (beatViews != null) beatViews.clear();
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {
        playing = false;
        if (beatViews != null) {
            int size = beatViews.size();
            // Bars switch to the flat strip on their next draw, while their animators keep running
            // until ended by startAnimation or detach.
            for (int i = 0; i < size; i++) {
                beatViews.get(i).setPlaying(false);
            }
        }
    }
}
