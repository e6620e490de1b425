// Stand-in for the sticky-header RecyclerView library (not served by any registry): an item
// decoration for a vertical list that makes room above the first row of each header group and
// draws the group's header there; the header of the topmost group sticks to the top of the list
// until the next header pushes it away.
package com.headers.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.d.a.HeaderAdapter;

import java.util.HashMap;
import java.util.Map;

public class HeaderDecor extends RecyclerView.ItemDecoration {

    @SuppressWarnings("rawtypes")
    private final HeaderAdapter adapter;
    /** Header holders by header id, bound once until invalidateHeaders. */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    /** Where the last draw put each header, by the adapter position it was drawn for. */
    private final SparseArray<Rect> headerRects = new SparseArray<>();

    @SuppressWarnings("rawtypes")
    public HeaderDecor(HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Headers are made and bound again at the next draw, e.g. after the adapter's data changed.
     */
    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsNewHeader(position)) {
            outRect.top = getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        headerRects.clear();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            boolean newHeader = startsNewHeader(position);
            if (i != 0 && !newHeader) {
                continue;
            }

            View header = getHeaderView(parent, position);
            int left = child.getLeft();
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                // The topmost group's header sticks to the top, and the next header pushes it up.
                top = newHeader ? Math.max(parent.getPaddingTop(), top) : parent.getPaddingTop();
                int nextHeaderTop = nextHeaderTop(parent, i, adapter.getHeaderId(position));
                if (nextHeaderTop != Integer.MIN_VALUE && top + header.getHeight() > nextHeaderTop) {
                    top = nextHeaderTop - header.getHeight();
                }
            }

            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            headerRects.put(position, new Rect(left, top, left + header.getWidth(), top + header.getHeight()));
        }
    }

    /**
     * The adapter position whose header was drawn under the point, or -1.
     */
    public int findHeaderPositionUnder(int x, int y) {
        for (int i = 0; i < headerRects.size(); i++) {
            if (headerRects.valueAt(i).contains(x, y)) {
                return headerRects.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * The header view of the row's group, made, bound, measured and laid out to the list's width
     * when it is first needed.
     */
    @SuppressWarnings("unchecked")
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);

            View header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, holder);
        }
        return holder.itemView;
    }

    private boolean hasHeader(int position) {
        return adapter.getHeaderId(position) >= 0;
    }

    /**
     * The first row, and a row whose header id differs from the row above, start a group.
     */
    private boolean startsNewHeader(int position) {
        if (!hasHeader(position)) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    /**
     * Top of the next other header below the child at index, or Integer.MIN_VALUE when none is in
     * view.
     */
    private int nextHeaderTop(RecyclerView parent, int index, long headerId) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsNewHeader(position)
                    && adapter.getHeaderId(position) != headerId) {
                return child.getTop() - getHeaderView(parent, position).getHeight();
            }
        }
        return Integer.MIN_VALUE;
    }
}
