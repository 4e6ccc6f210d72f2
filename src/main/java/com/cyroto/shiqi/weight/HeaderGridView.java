/*
 * Wraps the adapter handed to setAdapter so that grid cells are counted in rows. Each header takes
 * the first cell of its own row, and the other cells in that row hold invisible fillers as tall as
 * the header. The adapter's items follow after all header rows. Headers live in a list shared with
 * the wrapping adapter, and it recomputes the header cell count on every call, taking the column
 * count each time.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以加头部的GridView：每个头部独占一整行，其后是adapter的各项（位置从0算起，不含头部）
 */
public class HeaderGridView extends GridView {
    /**
     * Each header view is held inside a container that is measured to the grid's full inner width.
     */
    private final List<FullWidthLayout> headers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only headers added before setAdapter cause the adapter to be wrapped. If none exist at that
     * point, the adapter is used as is and later headers never show.
     */
    public void addHeaderView(View view) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headers.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Kept at 1 or more, so a column count below 1 can never give zero cells per header or a
        // modulo by zero.
        return Math.max(1, getNumColumns());
    }

    /** 宽度撑满整个GridView的头部容器 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The container is forced to the grid's width minus its side padding, so the header
            // spans the whole row, not one column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** 头部所在行的空格子，高度取头部的高度 */
    private static class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's measured height, so the header's row is as tall as the header and
            // the next row starts below it.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Each header fills a whole row. For example, 2 headers in 3 columns give 6 cells, so
         * adapter position 0 sits at grid position 6.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item, and their id is -1. Every other position is shifted back
            // by the header cells before it reaches the wrapped adapter.
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so they cannot be clicked or selected.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Header and filler cells are marked as ignored, so the grid never recycles them into
            // item positions.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // No extra type is added for headers, because ignored views are never recycled.
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // The first column of a header row returns the header container. With 3 columns,
            // position 3 gives header 1 and position 4 a filler for header 1.
            if (position % columns() == 0) {
                return headers.get(position / columns());
            }
            // 头部所在行的其余格子留空，高度同头部，下一行才排在头部之下
            View empty = new RowFiller(parent.getContext(), headers.get(position / columns()));
            empty.setVisibility(INVISIBLE);
            return empty;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its change notices reach the
            // grid directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
