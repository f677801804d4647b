package com.example.tophome_android.widget.swipelistview;

/**
 * What a SwipeListView tells of its rows; override what you need.
 */
public class BaseSwipeListViewListener {

    /**
     * A tap on the front view of the row at position.
     */
    public void onClickFrontView(int position) {
    }
}
