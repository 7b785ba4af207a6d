/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), a small replacement written
 * for this project with only the members the app calls. It wraps one content view: a vertical drag
 * down while the content cannot scroll up reveals the header and, released past the header's
 * height, calls onRefresh; a drag up while the content cannot scroll down does the same with the
 * footer and onLoadMore. The drag moves the views by half the finger's distance.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static String defaultHeader = ProgressLayout.class.getName();

    private final int touchSlop;
    private final int barHeight;
    private View content, header, footer;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true, refreshing, loading;
    private float downX, downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;
    private float offset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /** Names the header class (a View with a Context constructor) every layout creates. */
    public static void setDefaultHeader(String className) {
        defaultHeader = className;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        try {
            header = (View) Class.forName(defaultHeader).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create header " + defaultHeader, e);
        }
        footer = new ProgressLayout(getContext());
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
        setOffset(0);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Loading more happens only on an explicit pull-up here, the behaviour the app asks for. */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    /** Shows the refresh header, as a refresh that the caller itself started; ignored while busy. */
    public void startRefresh() {
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        setOffset(barHeight);
    }

    public void finishRefreshing() {
        refreshing = false;
        setOffset(0);
    }

    public void finishLoadmore() {
        loading = false;
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pull = pullDirection(ev);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (pull == 0) {
                pull = pullDirection(ev);
            }
            drag(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drag(ev);
            if (action == MotionEvent.ACTION_UP && pull == 1 && offset >= barHeight) {
                refreshing = true;
                setOffset(barHeight);
                if (listener != null) {
                    listener.onRefresh(this);
                }
            } else if (action == MotionEvent.ACTION_UP && pull == -1 && -offset >= barHeight) {
                loading = true;
                setOffset(-barHeight);
                if (listener != null) {
                    listener.onLoadMore(this);
                }
            } else if (pull != 0) {
                setOffset(0);
            }
            pull = 0;
        }
        return true;
    }

    private int pullDirection(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (content == null || refreshing || loading || Math.abs(dy) <= touchSlop
                || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return 0;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            return 1;
        }
        return dy < 0 && enableLoadmore && !content.canScrollVertically(1) ? -1 : 0;
    }

    private void drag(MotionEvent ev) {
        float half = (ev.getY() - downY) / 2;
        if (pull == 1) {
            setOffset(Math.max(0, Math.min(half, 2 * barHeight)));
        } else if (pull == -1) {
            setOffset(Math.min(0, Math.max(half, -2 * barHeight)));
        }
    }

    private void setOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        header.setTranslationY(value - barHeight);
        footer.setTranslationY(value + barHeight);
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
    }
}
