/*
 * Resizes a sheet in step with a finger and snaps it to a set height on release. ACTION_DOWN
 * records the finger's raw Y and the sheet's height in two fields. Every later MOVE, UP or CANCEL
 * measures against those two fields, so a gesture only works if it starts with DOWN on this view.
 * setCallback and setDragEndPercentageBank are meant to be called before touches arrive. The
 * callback decides which view is resized, and whether a zero target can dismiss anything.
 */
package com.bravovik.remoteforandroidtv.addtomodulesssss.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Map;

import kotlin.ranges.IntRange;
import popup.BaseView;

/**
 * The handle of a sheet: dragging it resizes the sheet (the callback's draggable parent, or the
 * handle's own parent). On release the sheet's height, as a percentage of the screen height,
 * picks a target height from the percentage bank; a target of 0 dismisses the callback's sheet.
 */
public class DragHandleView extends View {
    public BaseView listener;
    /**
     * Empty by default, so until a bank is set, a release keeps whatever height the drag left.
     */
    private Map<IntRange, Integer> dragEndPercentageBank = Collections.emptyMap();
    private float startRawY;
    private int startHeight;

    public DragHandleView(Context context) {
        this(context, null);
    }

    public DragHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BaseView callback) {
        listener = callback;
    }

    public Map<IntRange, Integer> getDragEndPercentageBank() {
        return dragEndPercentageBank;
    }

    public void setDragEndPercentageBank(Map<IntRange, Integer> bank) {
        dragEndPercentageBank = bank;
    }

    /**
     * Null when there is no callback parent and no view parent, for example while the view is
     * detached.
     */
    private View sheet() {
        View parent = listener != null ? listener.getDraggableParent() : null;
        return parent != null ? parent : (View) getParent();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View sheet = sheet();
        // Returning false leaves the touch unconsumed, so no drag starts.
        if (sheet == null) return false;
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRawY = event.getRawY();
                startHeight = sheet.getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving up (smaller raw Y) grows the sheet; for example, start height 600, start
                // Y 1000 and current Y 800 give 800; the height never goes below 0.
                params.height = Math.max(0, startHeight + (int) (startRawY - event.getRawY()));
                sheet.setLayoutParams(params);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int height = Math.max(0, startHeight + (int) (startRawY - event.getRawY()));
                int screen = getResources().getDisplayMetrics().heightPixels;
                // Integer division truncates; for example, 800 px on a 2000 px screen gives 40; a
                // zero screen height gives 0 instead of dividing.
                int percentage = screen > 0 ? height * 100 / screen : 0;
                // The first range that contains the percentage wins, in the map's iteration order,
                // so overlapping ranges depend on the map implementation.
                for (Map.Entry<IntRange, Integer> entry : dragEndPercentageBank.entrySet()) {
                    if (entry.getKey().contains(percentage)) {
                        // A zero target with no callback falls to the else branch and sets the
                        // height to 0; any other target goes into the layout height unchanged, so
                        // it is in pixels.
                        if (entry.getValue() == 0 && listener != null) {
                            listener.dismiss();
                        } else {
                            params.height = entry.getValue();
                            sheet.setLayoutParams(params);
                        }
                        break;
                    }
                }
                // With no matching range, the sheet keeps its last dragged height.
                return true;
        }
        return false;
    }
}
