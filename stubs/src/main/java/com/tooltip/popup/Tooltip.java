// Stand-in for the tooltip library behind com.tooltip.popup.Tooltip (not served by any registry): a
// full-screen PopupWindow that dims the screen with the overlay colour and shows the content view
// in a rounded bubble beside the anchor, with a small triangle pointing at it. Its views are built
// in code (the library's resource ids in com.tooltip.widget.ResourceIds are not this app's).
package com.tooltip.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class Tooltip {

    /** Positions of the bubble beside the anchor, for setPosition. */
    private static final int POSITION_TOP = 0;
    private static final int POSITION_BOTTOM = 1;
    private static final int POSITION_LEFT = 2;
    private static final int POSITION_RIGHT = 3;

    private static final int TRIANGLE_SIZE_DP = 10;
    private static final int CORNER_RADIUS_DP = 4;

    private final PopupWindow popupWindow;
    private final FrameLayout overlay;
    private final LinearLayout bubble;
    private final FrameLayout content;
    private final TriangleView triangle;
    private final GradientDrawable contentBackground;
    private final float density;

    private View anchor;
    private int position = POSITION_BOTTOM;
    private boolean outsideTouchable = true;
    private int fadeDuration;
    private float fadeFromAlpha = 1.0F;
    private float fadeToAlpha = 1.0F;
    private OnDismissListener onDismissListener;

    public Tooltip(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;

        contentBackground = new GradientDrawable();
        contentBackground.setCornerRadius(CORNER_RADIUS_DP * density);
        contentBackground.setColor(Color.WHITE);
        content = new FrameLayout(context);
        content.setBackground(contentBackground);

        triangle = new TriangleView(context);
        bubble = new LinearLayout(context);

        overlay = new FrameLayout(context);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outsideTouchable) {
                    dismiss();
                }
            }
        });
        overlay.addView(bubble, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismissed();
                }
            }
        });
    }

    public Tooltip setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public Tooltip setBackgroundColor(int color) {
        contentBackground.setColor(color);
        triangle.paint.setColor(color);
        return this;
    }

    /**
     * 0 above the anchor, 1 below it, 2 to its left, 3 to its right.
     */
    public Tooltip setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * When true, a tap outside the bubble dismisses the tooltip.
     */
    public Tooltip setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * On show, the bubble fades from one alpha to the other over the duration.
     */
    public Tooltip setFadeAnimation(int durationMs, float fromAlpha, float toAlpha) {
        fadeDuration = durationMs;
        fadeFromAlpha = fromAlpha;
        fadeToAlpha = toAlpha;
        return this;
    }

    public Tooltip setOverlayColor(int color) {
        overlay.setBackgroundColor(color);
        return this;
    }

    public Tooltip setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public Tooltip setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * The anchor must be attached to a window.
     */
    public void show() {
        if (anchor == null || popupWindow.isShowing()) {
            return;
        }
        arrangeBubble();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

        // The bubble is placed once its size and the overlay's place on the screen are known.
        bubble.setVisibility(View.INVISIBLE);
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                placeBubble();
                bubble.setVisibility(View.VISIBLE);
                bubble.setAlpha(fadeFromAlpha);
                bubble.animate().alpha(fadeToAlpha).setDuration(fadeDuration);
            }
        });
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The triangle goes on the bubble's side that faces the anchor.
     */
    private void arrangeBubble() {
        bubble.removeAllViews();
        int triangleSize = (int) (TRIANGLE_SIZE_DP * density);
        boolean vertical = position == POSITION_TOP || position == POSITION_BOTTOM;
        bubble.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        bubble.setGravity(Gravity.CENTER);
        triangle.position = position;

        LinearLayout.LayoutParams triangleParams = vertical
                ? new LinearLayout.LayoutParams(2 * triangleSize, triangleSize)
                : new LinearLayout.LayoutParams(triangleSize, 2 * triangleSize);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position == POSITION_BOTTOM || position == POSITION_RIGHT) {
            bubble.addView(triangle, triangleParams);
            bubble.addView(content, contentParams);
        } else {
            bubble.addView(content, contentParams);
            bubble.addView(triangle, triangleParams);
        }
    }

    /**
     * Beside the anchor, centred on it and kept inside the overlay.
     */
    private void placeBubble() {
        int[] anchorOnScreen = new int[2];
        int[] overlayOnScreen = new int[2];
        anchor.getLocationOnScreen(anchorOnScreen);
        overlay.getLocationOnScreen(overlayOnScreen);
        int anchorLeft = anchorOnScreen[0] - overlayOnScreen[0];
        int anchorTop = anchorOnScreen[1] - overlayOnScreen[1];
        int anchorCenterX = anchorLeft + anchor.getWidth() / 2;
        int anchorCenterY = anchorTop + anchor.getHeight() / 2;

        int width = bubble.getWidth();
        int height = bubble.getHeight();
        int x;
        int y;
        switch (position) {
            case POSITION_TOP:
                x = anchorCenterX - width / 2;
                y = anchorTop - height;
                break;
            case POSITION_LEFT:
                x = anchorLeft - width;
                y = anchorCenterY - height / 2;
                break;
            case POSITION_RIGHT:
                x = anchorLeft + anchor.getWidth();
                y = anchorCenterY - height / 2;
                break;
            case POSITION_BOTTOM:
            default:
                x = anchorCenterX - width / 2;
                y = anchorTop + anchor.getHeight();
                break;
        }
        bubble.setX(Math.max(0, Math.min(x, overlay.getWidth() - width)));
        bubble.setY(Math.max(0, Math.min(y, overlay.getHeight() - height)));
    }

    /**
     * A filled triangle in the bubble's colour, pointing away from the bubble towards the anchor.
     */
    private static class TriangleView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int position = POSITION_BOTTOM;

        TriangleView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            Path path = new Path();
            switch (position) {
                case POSITION_TOP:
                    path.moveTo(0, 0);
                    path.lineTo(w, 0);
                    path.lineTo(w / 2, h);
                    break;
                case POSITION_LEFT:
                    path.moveTo(0, 0);
                    path.lineTo(w, h / 2);
                    path.lineTo(0, h);
                    break;
                case POSITION_RIGHT:
                    path.moveTo(w, 0);
                    path.lineTo(0, h / 2);
                    path.lineTo(w, h);
                    break;
                case POSITION_BOTTOM:
                default:
                    path.moveTo(0, h);
                    path.lineTo(w / 2, 0);
                    path.lineTo(w, h);
                    break;
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public interface OnDismissListener {
        void onDismissed();
    }
}
