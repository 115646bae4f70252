/*
 * Stand-in for FlexboxLayout (com.google.android:flexbox), FlexboxLayoutManager, for the support
 * library RecyclerView (android.support.v7.widget). It only carries the members the app calls.
 * It places the items left to right in lines that wrap (when the flex wrap is FlexWrap.WRAP),
 * gives each line's free width to the items with a flex grow above 0, and scrolls vertically.
 * All items are laid out at once; nothing is recycled while scrolling.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexWrap = FlexWrap.WRAP;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager() {
    }

    /**
     * Any value other than FlexWrap.WRAP lays all items out on one line here, and nothing is
     * checked; the library's setFlexWrap throws UnsupportedOperationException for
     * FlexWrap.WRAP_REVERSE.
     */
    public void setFlexWrap(int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        boolean wrap = flexWrap == FlexWrap.WRAP && getWidthMode() != View.MeasureSpec.UNSPECIFIED;
        int lineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        List<View> line = new ArrayList<>();
        int used = 0;
        int top = getPaddingTop();
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = outerWidth(child);
            if (wrap && !line.isEmpty() && used + width > lineWidth) {
                top += layoutLine(line, top, lineWidth - used);
                line.clear();
                used = 0;
            }
            line.add(child);
            used += width;
        }
        if (!line.isEmpty()) {
            top += layoutLine(line, top, lineWidth - used);
        }
        contentHeight = top + getPaddingBottom();

        // Keep the scroll position inside the new content, then move the children to it.
        int maxOffset = Math.max(0, contentHeight - getHeight());
        scrollOffset = getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : Math.min(scrollOffset, maxOffset);
        offsetChildrenVertical(-scrollOffset);
    }

    /** Lays out one line at top (unscrolled) and returns its height. */
    private int layoutLine(List<View> line, int top, int freeWidth) {
        float totalGrow = 0;
        for (View child : line) {
            totalGrow += ((LayoutParams) child.getLayoutParams()).flexGrow;
        }
        int height = 0;
        int left = getPaddingLeft();
        for (View child : line) {
            float grow = ((LayoutParams) child.getLayoutParams()).flexGrow;
            if (freeWidth > 0 && grow > 0) {
                int extra = (int) (freeWidth * grow / totalGrow);
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extra, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            int width = outerWidth(child);
            int childHeight = outerHeight(child);
            layoutDecoratedWithMargins(child, left, top, left + width, top + childHeight);
            left += width;
            height = Math.max(height, childHeight);
        }
        return height;
    }

    private int outerWidth(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(maxOffset, scrollOffset + dy));
        int delta = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-delta);
        return delta;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        /**
         * Only flex grow is carried here. The library's LayoutParams also has flex shrink, 1 by
         * default, and the other flex item attributes, so in this stub no item is ever narrowed
         * below its measured width.
         */
        private float flexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            flexGrow = source.flexGrow;
        }

        /** Share of a line's free width this item takes (0, the default, takes none). */
        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }
    }
}
