/*
 * Draws one animated bar: an animator drives setMaskY, and onDraw folds that value through
 * setCurrentY into a bar height, then fills a rectangle up from the bottom using a shader of the
 * chosen color. The view always measures to a fixed size. Its first size change fires the setup
 * callback once, so a caller can start animating only after layout.
 */
package vn.com.mimenix.music.metfonemusic.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import vn.com.mimenix.music.vtmetfone.R;

public class BeatView extends View {
    /**
     * Fixed measured height in pixels, which onMeasure applies regardless of the parent's
     * constraints.
     */
    private final float beatHeight = 17;
    private float minWidth = 8;
    private int color = Color.BLACK;

    private boolean shaderReady = false;
    private BitmapShader shader;
    private Paint paint;

    private int maskY;
    private int currentY;
    /**
     * Set on the first size change and never reset, so the setup callback fires at most once per
     * view.
     */
    private boolean sized;

    private int minHeight;
    /**
     * Upper end of the maskY range that setCurrentY folds: three times the minimum beat height
     * resource, e.g. 20 px gives 60.
     */
    private int totalTime;

    private boolean playing = true;

    /**
     * The color is assigned after init, which works because the shader is built lazily on the
     * first draw with a nonzero width.
     */
    public BeatView(Context context, int color) {
        super(context);
        init();
        this.color = color;
    }

    public BeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private AnimationSetupCallback animationSetupCallback;

    public static interface AnimationSetupCallback {
        void onAnimationSetup(BeatView beatView);
    }

    public void setAnimationSetupCallback(AnimationSetupCallback animationSetupCallback) {
        this.animationSetupCallback = animationSetupCallback;
    }

    private void init() {
        if (paint != null) {
            paint.clearShadowLayer();
            paint = null;
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        minWidth = getResources().getDimensionPixelSize(R.dimen.min_beat_width);
        minHeight = getResources().getDimensionPixelSize(R.dimen.min_beat_height);
        totalTime = minHeight * 3;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public boolean isSized() {
        return sized;
    }

    public void setMaskY(int y) {
        maskY = y;
        invalidate();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so the parent's width and height requests are ignored.
        int h = MeasureSpec.makeMeasureSpec((int) beatHeight, MeasureSpec.EXACTLY);
        int w = MeasureSpec.makeMeasureSpec((int) minWidth, MeasureSpec.EXACTLY);
        super.onMeasure(w, h);
    }

    // Folds the animated mask position into a rising and falling bar height, snapped to multiples of 5
    private void setCurrentY(int newY) {
        // With totalTime 60 the bounds are 15, 22, 30, 37 and 45 after integer division. The
        // height rises to 15, falls to 8 at 22, rises to 15 at 30, and so on, returning to 0 at
        // 60. Inclusive bounds let the earlier branch win at each edge.
        if (inRange(0, totalTime / 4, newY)) {
            currentY = newY;
        } else if (inRange(totalTime / 4, totalTime * 3 / 8, newY)) {
            currentY = totalTime / 2 - newY;
        } else if (inRange(totalTime * 3 / 8, totalTime / 2, newY)) {
            currentY = newY - totalTime / 4;
        } else if (inRange(totalTime / 2, totalTime * 5 / 8, newY)) {
            currentY = totalTime * 3 / 4 - newY;
        } else if (inRange(totalTime * 5 / 8, totalTime * 6 / 8, newY)) {
            currentY = newY - totalTime / 2;
        } else {
            currentY = totalTime - newY;
        }

        // Snaps down to a multiple of 5, e.g. 26 folds to 11 and becomes 10. Values under 5 become
        // 0, so the bar moves in steps.
        currentY = currentY - currentY % 5;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // If no callback is registered at first sizing, none fires later, which is why
        // MusicBeatView checks isSized before registering.
        if (!sized) {
            sized = true;
            if (animationSetupCallback != null) {
                animationSetupCallback.onAnimationSetup(this);
            }
        }
    }

    private void createShader() {
        shader = null;
        // A 2x2 bitmap filled with the one color and tiled by REPEAT paints a solid fill.
        Bitmap bm = Bitmap.createBitmap(new int[]{color, color, color, color}, 2, 2,
                Bitmap.Config.RGB_565);

        shader = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderReady = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() > 0) {
            if (shaderReady == false && shader == null) {
                createShader();
            }

            if (shader != null && playing) {
                setCurrentY(maskY);
                paint.setShader(shader);
                // The top edge sits currentY pixels above the bottom, plus a 2 px offset, with 1
                // px side insets. With currentY 0 the top lies below the bottom and nothing is
                // filled.
                canvas.drawRect((float) 1, getHeight() - currentY + 2, getWidth() - 2,
                        getHeight(), paint);
            } else {
                // When stopped, or before a shader exists, only a 2 px strip at the bottom is
                // drawn.
                canvas.drawRect((float) 1, getHeight() - 2, getWidth() - 2,
                        getHeight(), paint);
            }
        } else {
            // At zero width the shader is dropped from the paint.
            shader = null;
            paint.setShader(null);
        }

        super.onDraw(canvas);
    }

    public boolean inRange(float min, float max, float x) {
        return x >= min && x <= max;
    }
}
