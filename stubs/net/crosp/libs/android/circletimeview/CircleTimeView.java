// Small working replacement for the CircleTimeView library, which no registry here serves: a view
// that counts a time in seconds down once a second on the main looper and shows the time left
// inside a circle. It holds only the members that this app calls.
package net.crosp.libs.android.circletimeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class CircleTimeView extends View {

    public interface CircleTimeListener {
        /**
         * This stub has no touch handling, so onTimeManuallySet and onTimeManuallyChanged are
         * never called here; in the library, the user sets the time by dragging on the circle, and
         * these callbacks report it.
         */
        void onTimeManuallySet(long time);

        void onTimeManuallyChanged(long time);

        void onTimeUpdated(long time);
    }

    public interface CircleTimerListener {
        void onTimerStart(long time);

        void onTimerStop();

        void onTimerTimeValueChanged(long time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long currentTime;
    private boolean running;
    private CircleTimeListener circleTimeListener;
    private CircleTimerListener circleTimerListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setTime(currentTime - 1);
            if (circleTimerListener != null) {
                circleTimerListener.onTimerTimeValueChanged(currentTime);
            }
            if (currentTime > 0) {
                handler.postDelayed(this, 1000);
            } else {
                stopTimer();
            }
        }
    };

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6 * density);
        circlePaint.setColor(Color.rgb(0x00, 0x79, 0x6B));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48 * density);
        textPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
    }

    public void setCircleTimeListener(CircleTimeListener listener) {
        circleTimeListener = listener;
    }

    public void setCircleTimerListener(CircleTimerListener listener) {
        circleTimerListener = listener;
    }

    public void setCurrentTime(long seconds) {
        setTime(seconds);
    }

    public void resetTime() {
        setTime(0);
    }

    /** Counts down from the time left; onTimerStart gets that time in seconds. */
    public void startTimer() {
        if (running || currentTime <= 0) {
            return;
        }
        running = true;
        handler.postDelayed(tick, 1000);
        if (circleTimerListener != null) {
            circleTimerListener.onTimerStart(currentTime);
        }
    }

    /** Stops counting and keeps the time left, so that startTimer goes on from it. */
    public void stopTimer() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
        if (circleTimerListener != null) {
            circleTimerListener.onTimerStop();
        }
    }

    private void setTime(long seconds) {
        currentTime = seconds;
        invalidate();
        if (circleTimeListener != null) {
            circleTimeListener.onTimeUpdated(seconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - circlePaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        String text = String.format(Locale.US, "%02d:%02d", currentTime / 60, currentTime % 60);
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
