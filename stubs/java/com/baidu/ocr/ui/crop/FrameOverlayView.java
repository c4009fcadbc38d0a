// Stand-in for the Baidu OCR UI module's crop frame (com.baidu.ocr.ui.crop.FrameOverlayView, not
// served): dims the view outside a frame and lets the user drag the frame's nearest edge.
package com.baidu.ocr.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FrameOverlayView extends View {

    private static final int MIN_SIZE = 60;

    private final Rect frame = new Rect();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();

    public FrameOverlayView(Context context) {
        this(context, null);
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shade.setColor(Color.argb(128, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(4f);
    }

    /** The frame, in this view's coordinates. */
    public Rect getFrameRect() {
        return new Rect(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.set(w / 10, h / 10, w - w / 10, h - h / 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        canvas.drawRect(frame, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            int toLeft = Math.abs(x - frame.left);
            int toRight = Math.abs(x - frame.right);
            int toTop = Math.abs(y - frame.top);
            int toBottom = Math.abs(y - frame.bottom);
            int nearest = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
            if (nearest == toLeft) frame.left = Math.max(0, Math.min(x, frame.right - MIN_SIZE));
            else if (nearest == toRight) frame.right = Math.min(getWidth(), Math.max(x, frame.left + MIN_SIZE));
            else if (nearest == toTop) frame.top = Math.max(0, Math.min(y, frame.bottom - MIN_SIZE));
            else frame.bottom = Math.min(getHeight(), Math.max(y, frame.top + MIN_SIZE));
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
