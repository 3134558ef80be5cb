/*
 * Draws a filled bar whose width is the progress percentage of the view's width. start and
 * setProgress show it. complete fills it and schedules the hide runnable, which clears the bar
 * after a short delay unless new progress arrives first.
 */
package com.quatatec.credit.view.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load bar drawn across its width. It never changes its own visibility: after
 * complete() it stops drawing until the next start() or setProgress().
 */
public class SmoothProgressBar extends View {

    private static final int START_PROGRESS = 5;
    private static final long HIDE_DELAY_MS = 300;

    private final Paint paint = new Paint();
    private int progress;
    private boolean active;

    /**
     * Posted only by complete. setProgress removes it, so a new load started within the delay
     * keeps the bar showing.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            active = false;
            progress = 0;
            invalidate();
        }
    };

    public SmoothProgressBar(Context context) {
        super(context);
        paint.setColor(0xFF3D8AF7);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3D8AF7);
    }

    public void start() {
        setProgress(START_PROGRESS);
    }

    public void setProgress(int progress) {
        removeCallbacks(hide);
        active = true;
        // Clamped to 0..100, so 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void complete() {
        setProgress(100);
        postDelayed(hide, HIDE_DELAY_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active) {
            // The width is scaled as a float: at progress 5 on a 400 px view the bar spans 20 px.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
    }
}
