/*
 * Turns a text view into a resend countdown driven by a main-thread Handler. startCountdown saves
 * the idle text, disables the view and posts tick every second. tick counts remaining down; at
 * zero it calls reset and then the finish callback. reset restores the saved text and enables the
 * view, while release only drops pending ticks and the callback.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "send code" button: startCountdown disables it and shows the seconds left until a resend is
 * allowed; at zero (or on reset) it shows its first text again and is enabled.
 */
public class SendSmsTextView extends TextView {

    public static final int COUNTDOWN_SECONDS = 60;

    /**
     * Bound to the main looper, so tick always runs on the UI thread, whichever thread started the
     * countdown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence idleText;
    private int remaining;
    /**
     * True between startCountdown and reset. It guards idleText, so a restart does not save the
     * countdown text as the idle text.
     */
    private boolean counting;
    private Runnable onFinished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                // Copied before reset, which clears onFinished, so the callback still runs, once,
                // with the view already idle and enabled.
                Runnable finished = onFinished;
                reset();
                if (finished != null) {
                    finished.run();
                }
            } else {
                showRemaining();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SendSmsTextView(Context context) {
        super(context);
    }

    public SendSmsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts counting down from COUNTDOWN_SECONDS; onFinished (may be null) runs when it reaches
     * zero, not on reset.
     */
    public void startCountdown(Runnable onFinished) {
        if (!counting) {
            idleText = getText();
        }
        counting = true;
        // Removing the pending tick first makes a restart begin a fresh 60-second count instead of
        // running two ticks per second.
        handler.removeCallbacks(tick);
        this.onFinished = onFinished;
        remaining = COUNTDOWN_SECONDS;
        setEnabled(false);
        showRemaining();
        handler.postDelayed(tick, 1000);
    }

    public void reset() {
        handler.removeCallbacks(tick);
        onFinished = null;
        if (counting) {
            setText(idleText);
        }
        counting = false;
        remaining = 0;
        setEnabled(true);
    }

    /**
     * Stops the countdown for good (the screen is going away).
     */
    public void release() {
        handler.removeCallbacks(tick);
        onFinished = null;
    }

    private void showRemaining() {
        setText(remaining + "秒后重新获取");
    }
}
