/*
 * Draws a horizontal track with two circular thumbs and turns touch drags into a sub-range of a
 * numeric interval. The thumb positions are kept as fractions; normalizedToScreen and
 * screenToNormalized convert them to and from x pixels, inset by padding and the thumb radius so a
 * thumb at either end is drawn in full. On a down event onTouchEvent picks a thumb through
 * evalPressedThumb, and trackTouchEvent moves that thumb on each later event. On the up event
 * normalizedToValue turns both fractions back into the absolute number type for the listener.
 * pressedThumb ties these steps together and also picks which thumb is drawn pressed.
 */
package com.peltevio.pointblank.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum, for example
 * the part of a video to keep. Dragging a thumb moves it (the two never cross); when the finger is
 * lifted the listener gets the new range, in the type of the absolute values.
 */
public class VideoEditRangeSeekBar<T extends Number> extends View {

    private static final int TRACK_COLOR = Color.GRAY;
    private static final int RANGE_COLOR = Color.rgb(0x33, 0xB5, 0xE5);
    private static final int THUMB_COLOR = Color.WHITE;
    private static final int THUMB_PRESSED_COLOR = Color.LTGRAY;
    private static final float THUMB_RADIUS_DP = 12;
    private static final float TRACK_HEIGHT_DP = 4;
    private static final float DEFAULT_WIDTH_DP = 200;

    private enum Thumb {
        MIN, MAX
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float thumbRadius;
    private final float trackHeight;
    private final float defaultWidth;

    /**
     * Kept only so normalizedToValue can tell which Number subclass to return; all range
     * arithmetic uses the two double copies below.
     */
    private final T absoluteMinValue;
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;

    /**
     * The selected range as fractions of the whole, 0 to 1.
     */
    private double normalizedMinValue = 0d;
    /**
     * trackTouchEvent clamps each fraction against the other and screenToNormalized clamps to
     * 0..1, so 0 <= min <= max <= 1 holds at all times.
     */
    private double normalizedMaxValue = 1d;

    /**
     * Set on a down event that lands on a thumb and cleared on up or cancel; while it is null,
     * move and up events change nothing.
     */
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(VideoEditRangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * The whole bar selected at first.
     */
    public VideoEditRangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();

        // Sizes are in dp and are scaled to pixels once here; at density 2 the radius becomes 24
        // px and the default width 400 px.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = THUMB_RADIUS_DP * density;
        trackHeight = TRACK_HEIGHT_DP * density;
        defaultWidth = DEFAULT_WIDTH_DP * density;

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) defaultWidth : MeasureSpec.getSize(widthMeasureSpec);
        // The height is the thumb diameter plus vertical padding; resolveSize then keeps it, caps
        // it or replaces it according to the parent's height spec.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        paint.setStyle(Paint.Style.FILL);

        // whole track
        rect.set(getPaddingLeft() + thumbRadius, centerY - trackHeight / 2,
                getWidth() - getPaddingRight() - thumbRadius, centerY + trackHeight / 2);
        // The track runs from the leftmost to the rightmost thumb center, thumbRadius in from each
        // padded edge, which are the points normalizedToScreen gives for 0 and 1.
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(rect, paint);

        // selected part
        rect.left = minX;
        // Only left and right change, so the selected part reuses the track's top and bottom.
        rect.right = maxX;
        paint.setColor(RANGE_COLOR);
        canvas.drawRect(rect, paint);

        // The thumbs are drawn last so they cover the track ends.
        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(pressed ? THUMB_PRESSED_COLOR : THUMB_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // The fill is inset by one pixel, and then a ring half the track height wide is stroked
        // around it. A stroke is centered on its circle, so with a radius of 24 and a track height
        // of 8 the ring covers radii 18 to 22.
        canvas.drawCircle(x, y, thumbRadius - 1, paint);
        paint.setColor(RANGE_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackHeight / 2);
        canvas.drawCircle(x, y, thumbRadius - trackHeight / 2, paint);
        // The shared paint goes back to FILL so the next onDraw does not start in stroke mode.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false, so it does not consume the event.
            return false;
        }

        // The masked action keeps the pointer-index bits of multi-touch events from hiding the
        // action type.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A down event away from both thumbs gets the default View handling, and the
                    // rest of that gesture finds pressedThumb null.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture once a thumb is held.
                claimDrag();
                // The down position itself is applied, so the grabbed thumb jumps to the finger's
                // x.
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    // The final position is applied before the thumb is released. The listener
                    // hears from the bar only here, once per drag, not on each move.
                    trackTouchEvent(event);
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without calling the listener, but the fractions already
                // moved by earlier move events stay.
                pressedThumb = null;
                setPressed(false);
                invalidate();
                break;
        }
        // Each event that reaches this line is reported as handled, so the view keeps receiving
        // the gesture.
        return true;
    }

    /**
     * The thumb under x, or null. Where both thumbs are in reach, the nearer one wins; when they
     * lie on top of each other, the min thumb is taken unless it already sits at the far left.
     */
    private Thumb evalPressedThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        // The hit test uses x only: a touch within thumbRadius of a thumb's center counts at any
        // height.
        boolean minPressed = Math.abs(x - minX) <= thumbRadius;
        boolean maxPressed = Math.abs(x - maxX) <= thumbRadius;
        if (minPressed && maxPressed) {
            if (minX == maxX) {
                // When both thumbs are stacked at 0, the min thumb could move neither below 0 nor
                // past the max, so the max thumb is taken; stacked anywhere else, the min thumb is
                // taken and can still go left.
                return normalizedMinValue > 0d ? Thumb.MIN : Thumb.MAX;
            }
            // A tie in distance goes to the min thumb.
            return Math.abs(x - minX) <= Math.abs(x - maxX) ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN) {
            // Clamped to the other thumb so the two never cross: dragging min to 0.8 while max is
            // 0.6 leaves min at 0.6.
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
    }

    private void claimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    private T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    private float normalizedToScreen(double normalized) {
        float left = getPaddingLeft() + thumbRadius;
        // usable is the pixel span between the two extreme thumb centers. With a width of 400, no
        // padding and a radius of 24, left is 24 and usable is 352, so 0.5 maps to 200.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return (float) (left + normalized * usable);
    }

    private double screenToNormalized(float screenX) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Before layout, or when the view is no wider than two thumbs, there is no span to divide
        // by, so every x reads as 0.
        if (usable <= 0) {
            return 0d;
        }
        double result = (screenX - getPaddingLeft() - thumbRadius) / usable;
        // Clamped so that a drag past either end pins the thumb there.
        return Math.min(1d, Math.max(0d, result));
    }

    /**
     * Turns a fraction back into a value of the same number type as the absolute values, rounded
     * for the whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear interpolation between the absolute ends: with 0 and 10000, a fraction of 0.25
        // gives 2500.
        double value = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        if (absoluteMinValue instanceof Integer) {
            // The whole-number types round to the nearest value, with halves going up, so 2.5
            // becomes 3.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        // Double, and any type not matched above, gets a Double.
        return (T) Double.valueOf(value);
    }
}
