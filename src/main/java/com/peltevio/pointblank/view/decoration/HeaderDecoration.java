/*
 * Draws a separate header view above the adapter's first item in a RecyclerView and reserves room
 * for it. getItemOffsets pushes item 0 down by the header's measured height. onDraw measures and
 * lays out the header at screen width on every pass, then paints it just above that item, so it
 * scrolls with the list. The height is measured only in onDraw, so offsets computed before the
 * first draw use the header's earlier measured height.
 */
package com.peltevio.pointblank.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltevio.pointblank.util.Utilities;

public class HeaderDecoration extends RecyclerView.ItemDecoration
{
    private View mHeaderView;

    /**
     * Only the header view is kept; the context and parent arguments are not used.
     */
    public HeaderDecoration(Context context, RecyclerView parent, View headerView)
    {
        mHeaderView = headerView;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // The width is fixed to the screen width, and the height is unspecified so the header
        // takes its natural height.
        mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(Utilities.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeaderView.layout(0, 0, Utilities.getScreenWidth(), mHeaderView.getMeasuredHeight());
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);

            // Drawing happens only while the item at adapter position 0 is on screen; once it
            // scrolls away the header is not drawn.
            if (parent.getChildAdapterPosition(child) == 0)
            {
                c.save();
                final int height = mHeaderView.getMeasuredHeight();
                // For example, a child top of 120 and a header height of 80 draw the header from
                // y=40 to y=120.
                final int top = child.getTop() - height;
                c.translate(0, top);
                mHeaderView.draw(c);
                // Restoring undoes the translate so that later drawing on this canvas is not
                // shifted.
                c.restore();
                break;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (parent.getChildAdapterPosition(view) == 0)
        {
            outRect.set(0, mHeaderView.getMeasuredHeight(), 0, 0);
        } else
        {
            outRect.setEmpty();
        }
    }
}
