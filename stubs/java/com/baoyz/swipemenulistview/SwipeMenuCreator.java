/*
 * Stand-in for SwipeMenuListView's SwipeMenuCreator, a small replacement written for this project:
 * fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
