/*
 * A container whose children can be reordered by Android drag and drop. startDrag packs the
 * dragged child and its current index into a DragState local state. Every child is registered as a
 * drag listener at layout time. While the drag moves over a child past its midpoint, that child
 * and the dragged view trade positions in the parent. Start, end and drop events are forwarded to
 * an optional listener along with the child's current index.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DragGroupView extends LinearLayout implements View.OnDragListener {
    private OnDragScrollListener onDragScrollListener;

    public DragGroupView(Context context) {
        this(context, null);
    }

    public DragGroupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Listeners are re-attached on every layout pass, so children added after the first
            // layout also take part in drags.
            view.setOnDragListener(this);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only drags started through startDrag carry a DragState, and every branch below reads
        // this local state.
        DragState state = (DragState) event.getLocalState();
        ViewGroup viewgroup = (ViewGroup) v.getParent();
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (onDragScrollListener != null) {
                    // Android delivers DRAG_STARTED and DRAG_ENDED to each listening view, so
                    // these callbacks fire once per child, each time with that child's index.
                    onDragScrollListener.onDragStart(v, viewgroup.indexOfChild(v), state.view);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (onDragScrollListener != null) {
                    onDragScrollListener.onDragEnd(v, viewgroup.indexOfChild(v), state.view);
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                int index = viewgroup.indexOfChild(v);
                // Moving down: if the hovered child comes after the dragged view's recorded index
                // and the pointer is past its vertical midpoint, the dragged view is reinserted at
                // the hovered index. For example, dragging from index 1 over child 3 moves the
                // dragged view to index 3 and records 3.
                if (index > state.index && event.getY() >= v.getHeight() / 2) {
                    viewgroup.removeView(state.view);
                    viewgroup.addView(state.view, index);
                    state.index = index;

                } else if (index < state.index && event.getY() <= v.getHeight() / 2) {
                    viewgroup.removeView(v);
                    viewgroup.addView(v, state.index);
                    state.index = index;
                }
                break;
            case DragEvent.ACTION_DROP:
                if (onDragScrollListener != null) {
                    onDragScrollListener.onDrop(v, viewgroup.indexOfChild(v), state.view);
                }
                break;
        }
        // Returning true for every action keeps each child subscribed to the rest of the drag's
        // events.
        return true;
    }

    public boolean startDrag(View view) {
        // No clip data is attached. The view must already have a ViewGroup parent, because
        // DragState reads the starting index from it.
        return view.startDrag(null, new View.DragShadowBuilder(view), new DragState(view), 0);
    }

    public void setOnDragScrollListener(OnDragScrollListener onScrollListener) {
        this.onDragScrollListener = onScrollListener;
    }

    public interface OnDragScrollListener {
        void onDrop(View v, int currentIndex, View dragView);

        void onDragStart(View v, int currentIndex, View dragView);

        void onDragEnd(View v, int currentIndex, View dragView);
    }

    private static class DragState {
        /**
         * Holds the index last recorded for the dragged view; it starts at the view's position and
         * is updated by each reorder step.
         */
        public int index;
        public View view;

        private DragState(View view) {
            this.view = view;
            index = ((ViewGroup) view.getParent()).indexOfChild(view);
        }
    }
}
