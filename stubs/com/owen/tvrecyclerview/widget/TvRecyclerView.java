package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for owen's TvRecyclerView (com.owen:tv-recyclerview): a RecyclerView for the D-pad.
 * Focus moving between items reports onItemPreSelected (item left) and onItemSelected (item
 * entered), clicks report onItemClick, and selecting an item near the end asks for more data.
 * Its OnFocusChangeListener hears focus entering and leaving the list as a whole.
 */
public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnItemListener mItemListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnFocusChangeListener mFocusListener;
    private int mVerticalSpacing;
    private int mHorizontalSpacing;
    private int mLoadMoreBeforehandCount;
    private boolean mHasMoreData = true;
    private boolean mLoadingMore;
    private boolean mSelectedItemCentered;
    private boolean mHasFocusInside;
    private int mSelectedPosition;
    private int mPendingFocusPosition = NO_POSITION;
    private View mFocusedItem;

    private final OnClickListener mItemClick = v -> {
        int position = getChildAdapterPosition(v);
        if (mItemListener != null && position != NO_POSITION) {
            mItemListener.onItemClick(this, v, position);
        }
    };

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusWatcher = (oldFocus, newFocus) -> {
        View newItem = newFocus == null ? null : findContainingItemView(newFocus);
        if (newItem != mFocusedItem) {
            if (mFocusedItem != null && mItemListener != null) {
                mItemListener.onItemPreSelected(this, mFocusedItem, mSelectedPosition);
            }
            mFocusedItem = newItem;
            if (newItem != null) {
                mSelectedPosition = getChildAdapterPosition(newItem);
                if (mItemListener != null) {
                    mItemListener.onItemSelected(this, newItem, mSelectedPosition);
                }
                loadMoreIfNear(mSelectedPosition);
            }
        }
        boolean inside = newFocus == this || newItem != null;
        if (inside != mHasFocusInside) {
            mHasFocusInside = inside;
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(this, inside);
            }
        }
    };

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // The spacing goes between neighbours only: before a line's item that has one before it
                // and before a row that has one before it. A grid splits the spacing across its row so
                // that its spans keep one size: span i of n gets i * spacing / n before it and
                // spacing - (i + 1) * spacing / n after it.
                int position = parent.getChildAdapterPosition(view);
                if (position == NO_POSITION || !(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                boolean vertical = getLayoutManager().canScrollVertically();
                int acrossSpacing = vertical ? mHorizontalSpacing : mVerticalSpacing;
                int before = 0;
                int after = 0;
                boolean afterRow = position > 0;
                if (getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
                    int spanCount = grid.getSpanCount();
                    int spanIndex = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
                    before = spanIndex * acrossSpacing / spanCount;
                    after = acrossSpacing - (spanIndex + 1) * acrossSpacing / spanCount;
                    afterRow = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) > 0;
                }
                // A vertical list stacks its rows top to bottom; a horizontal one lays them left to right.
                if (vertical) {
                    outRect.set(before, afterRow ? mVerticalSpacing : 0, after, 0);
                } else {
                    outRect.set(afterRow ? mHorizontalSpacing : 0, before, 0, after);
                }
            }
        });
    }

    public void setSpacingWithMargins(int verticalSpacing, int horizontalSpacing) {
        mVerticalSpacing = verticalSpacing;
        mHorizontalSpacing = horizontalSpacing;
        invalidateItemDecorations();
    }

    public void setOnItemListener(OnItemListener listener) {
        mItemListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreBeforehandCount(int count) {
        mLoadMoreBeforehandCount = count;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    public void finishLoadMore() {
        mLoadingMore = false;
    }

    public void finishLoadMoreWithNoMore() {
        mLoadingMore = false;
        mHasMoreData = false;
    }

    public void setSelectedItemAtCentered(boolean centered) {
        mSelectedItemCentered = centered;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public int getItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /** Focuses the item at position, scrolling to it first when it is not laid out. */
    public void setSelection(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            focusAfterLayout(position);
            scrollToPosition(position);
        }
    }

    /** Focuses the last selected item (the first one before any selection). */
    public void requestDefaultFocus() {
        setSelection(mSelectedPosition);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        scrollToPositionWithOffset(position, offset, false);
    }

    /** Scrolls the item to offset pixels from the start; isRequestFocus also focuses it. */
    public void scrollToPositionWithOffset(int position, int offset, boolean isRequestFocus) {
        if (isRequestFocus) {
            focusAfterLayout(position);
        }
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Items whose adapter set its own click listener keep it.
        if (mItemListener != null && !child.hasOnClickListeners()) {
            child.setOnClickListener(mItemClick);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (mSelectedItemCentered && focused != null) {
            int dx = 0;
            int dy = 0;
            if (getLayoutManager().canScrollVertically()) {
                dy = (child.getTop() + child.getBottom() - getHeight()) / 2;
            } else {
                dx = (child.getLeft() + child.getRight() - getWidth()) / 2;
            }
            smoothScrollBy(dx, dy);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingFocusPosition != NO_POSITION) {
            ViewHolder holder = findViewHolderForAdapterPosition(mPendingFocusPosition);
            mPendingFocusPosition = NO_POSITION;
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusWatcher);
        super.onDetachedFromWindow();
    }

    private void focusAfterLayout(int position) {
        mPendingFocusPosition = position;
        if (hasFocus()) {
            // The list holds focus itself while the jump may recycle the focused item.
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
        }
    }

    private void loadMoreIfNear(int position) {
        if (mLoadMoreListener != null && mHasMoreData && !mLoadingMore
                && getItemCount() - 1 - position <= mLoadMoreBeforehandCount) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }
}
