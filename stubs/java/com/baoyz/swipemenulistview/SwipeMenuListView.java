/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), a small replacement written for
 * this project with only the members the app calls. Each row the adapter gives is wrapped with a
 * menu of buttons lying behind it at its right edge. A horizontal drag left on a row slides the
 * row over and reveals the menu; released past half the menu's width it stays open. A tap on a
 * button calls the OnMenuItemClickListener, and a touch anywhere else closes the open menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Clamps a swiped row's offset between minus its menu width and zero, and moves it only by a left
 * drag. Interception records the touch and closes an open menu, startSwipe detects the horizontal
 * swipe, and onTouchEvent moves the row. Unlike the library, the row jumps to each offset with no
 * animation, and the direction setting is ignored.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private Row touchRow, openRow;
    private float downX, downY, startOffset;
    private boolean swiping, vertical, swallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** Menus open by a left swipe only, the one direction the app asks for. */
    public void setSwipeDirection(int direction) {
    }

    /**
     * Snaps the open row shut at once, unlike the library, which animates the close with a
     * scroller.
     */
    public void smoothCloseMenu() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            vertical = false;
            View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchRow = v instanceof Row ? (Row) v : null;
            startOffset = touchRow == null ? 0 : touchRow.offset;
            // A touch outside the open menu's buttons only closes it.
            swallow = openRow != null && !(touchRow == openRow && downX >= openRow.getWidth() + openRow.offset);
            if (swallow) {
                smoothCloseMenu();
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swallow) {
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            touchRow.setOffset(startOffset + ev.getX() - downX);
            return true;
        }
        if (swiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            swiping = false;
            boolean open = action == MotionEvent.ACTION_UP
                    && -(startOffset + ev.getX() - downX) > touchRow.menuWidth / 2f;
            // On release the row snaps fully open or shut, whereas the library scrolls it there
            // smoothly.
            touchRow.setOffset(open ? -touchRow.menuWidth : 0);
            openRow = open ? touchRow : null;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** True once this gesture is a horizontal swipe on a row; cancels the list's own handling. */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        if (touchRow == null || touchRow.menuWidth == 0 || vertical) {
            return false;
        }
        if (dy > touchSlop && dy >= dx) {
            vertical = true;
            return false;
        }
        if (dx <= touchSlop || dx <= dy) {
            return false;
        }
        swiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** One list row: the menu's buttons at the right edge, under the adapter's view. */
    private class Row extends FrameLayout {

        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        View content;
        int position, menuWidth;
        float offset;

        Row(Context context) {
            super(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(context);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        smoothCloseMenu();
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.END));
            setOffset(0);
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view);
            }
            if (openRow == this) {
                openRow = null;
            }
            setOffset(0);
        }

        void setOffset(float value) {
            offset = Math.max(-menuWidth, Math.min(0, value));
            if (content != null) {
                content.setTranslationX(offset);
            }
            menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    /** Wraps the app's adapter so each of its views sits in a Row. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.bind(adapter.getView(position, row.content, row), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
