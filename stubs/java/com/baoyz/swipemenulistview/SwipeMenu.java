/*
 * Stand-in for SwipeMenuListView's SwipeMenu, a small replacement written for this project: the
 * items of one row's menu, in order.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
