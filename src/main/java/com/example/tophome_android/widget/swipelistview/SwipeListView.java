package com.example.tophome_android.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.example.tophome_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows (a back view R.id.back under a front view R.id.front) swipe open: a swipe
 * to the left slides the front view left, leaving offsetLeft pixels of it in sight, and shows the
 * back view; a swipe to the right closes the row.
 */
public class SwipeListView extends ListView {
    private final int touchSlop;
    private final List<View> openedFronts = new ArrayList<View>();
    private int offsetLeft;
    private BaseSwipeListViewListener swipeListViewListener;
    private float downX;
    private float downY;
    private View front;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            swiping = false;
            if (ev.getX() < downX) {
                open(front);
            } else {
                close(front);
            }
        }
        return true;
    }

    /**
     * Follows a touch; true once it has become a horizontal swipe on a row.
     */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            front = row == null ? null : row.findViewById(R.id.front);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && front != null) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return swiping;
    }

    private void open(View front) {
        front.setTranslationX(Math.min(0, offsetLeft - front.getWidth()));
        ((View) front.getParent()).findViewById(R.id.back).setVisibility(View.VISIBLE);
        openedFronts.add(front);
    }

    private void close(View front) {
        front.setTranslationX(0);
        ((View) front.getParent()).findViewById(R.id.back).setVisibility(View.INVISIBLE);
        openedFronts.remove(front);
    }

    /**
     * Slides every open row back.
     */
    public void closeOpenedItems() {
        for (View front : new ArrayList<View>(openedFronts)) {
            close(front);
        }
    }

    /**
     * A tap on a row that reaches no button is a tap on its front view.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (swipeListViewListener != null) {
            swipeListViewListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }
}
