/*
 * Reorders grid cells by finger movement once a drag is started from outside through startDrag.
 * While a drag is on, onTouchEvent keeps every touch event: each move onto another cell moves the
 * dragged item there through MyAdapter.exchange, and lifting or cancelling ends the drag and
 * passes the final position to DragCallback.endDrag. Edit mode stays on after the drag until
 * clicked is called. onMeasure makes the grid report its full height inside parents that give no
 * height limit.
 */
package com.calnoren.saas.view.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可长按拖动排序的菜单格子。startDrag 进入编辑状态，手指移到哪一格被拖项就换到哪一格，
 * 抬起手指结束拖动；编辑状态下点击任一格退出编辑
 */
public class DragGridView extends GridView {

    /**
     * Outlives a single drag: set by startDrag and cleared only by clicked.
     */
    private boolean isEdit;
    /**
     * True only between startDrag and the next up, cancel or clicked; it decides whether touches
     * go to the normal GridView handling.
     */
    private boolean isDragging;
    /**
     * Current adapter position of the dragged item; it follows the item as it moves.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private DragCallback dragCallback;

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void startDrag(int position) {
        isEdit = true;
        isDragging = true;
        dragPosition = position;
        if (dragCallback != null) {
            dragCallback.startDrag(position);
        }
    }

    /**
     * 编辑状态下点击，退出编辑
     */
    public void clicked(int position) {
        isEdit = false;
        endDrag();
    }

    private void endDrag() {
        // This guard makes the end callback fire once per drag, even when clicked comes after an
        // up event has already ended it.
        if (isDragging) {
            isDragging = false;
            if (dragCallback != null) {
                dragCallback.endDrag(dragPosition);
            }
        }
    }

    /**
     * 放在滚动视图里时高度不受限，GridView 只量出一行；这时按全部行的高度测量，每行按其中最高的一格
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean unlimited = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        if (unlimited) {
            // An unbounded height is turned into a large AT_MOST bound so GridView measures
            // normally; the height is then replaced below.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (unlimited && adapter != null && adapter.getCount() > 0) {
            // Starts at the paddings minus one spacing because each row adds its height plus one
            // spacing. Example: 5 items in 2 columns with rows of 80, 90 and 80 px and spacing 10
            // give paddings - 10 + 90 + 100 + 90 = paddings + 270.
            int height = getListPaddingTop() + getListPaddingBottom() - getVerticalSpacing();
            for (int i = 0; i < adapter.getCount(); i += getNumColumns()) {
                int row = 0;
                for (int j = i; j < Math.min(i + getNumColumns(), adapter.getCount()); j++) {
                    View tile = adapter.getView(j, null, this);
                    // Each cell is built fresh from the adapter and measured at the column width
                    // with no height limit, which is known only after super.onMeasure above; a row
                    // takes its tallest cell.
                    tile.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    row = Math.max(row, tile.getMeasuredHeight());
                }
                height += row + getVerticalSpacing();
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // INVALID_POSITION when the finger is between cells or outside, which leaves the
                // item where it is.
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                ListAdapter adapter = getAdapter();
                if (to != AdapterView.INVALID_POSITION && to != dragPosition && adapter instanceof MyAdapter) {
                    ((MyAdapter) adapter).exchange(dragPosition, to);
                    // Moving the tracked position with the item makes later moves start from where
                    // the item now sits.
                    dragPosition = to;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            // Other actions are consumed as well, so the grid does not scroll or click during a
            // drag.
            default:
                return true;
        }
    }
}
