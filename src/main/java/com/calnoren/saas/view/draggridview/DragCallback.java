/*
 * Lets DragGridView tell its owner when a drag begins and ends.
 */
package com.calnoren.saas.view.draggridview;

/**
 * 拖动开始/结束的回调，index 为被拖动项的位置
 */
public interface DragCallback {
    void startDrag(int index);

    void endDrag(int index);
}
