/*
 * Lets the user reorder the common-app list by dragging, and turns swiping off. Each drag step
 * moves one AppBean inside the adapter's own list, hands the updated list back to the adapter and
 * then tells the optional listener which positions changed. The list from getWorkbenchItemBeans is
 * edited in place, so the adapter and this callback share it.
 */
package com.evmevik.dataoffice1.ui.workbench.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;

import java.util.List;

/**
 * 常用应用编辑区：长按拖拽调整顺序，不支持滑动删除
 */
public class WorkbenchItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final WorkbenchApplicationAdapter mAdapter;
    /**
     * May be null; onMove then only reorders the data.
     */
    private final OnItemMoveListener mOnItemMoveListener;

    public WorkbenchItemTouchHelperCallback(WorkbenchApplicationAdapter adapter, OnItemMoveListener onItemMoveListener) {
        mAdapter = adapter;
        mOnItemMoveListener = onItemMoveListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, so onSwiped is never reached and its empty body is enough.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Binding-adapter positions index the same list that getWorkbenchItemBeans returns.
        int fromPosition = viewHolder.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();
        List<WorkbenchItemBean.AppBean> appBeans = mAdapter.getWorkbenchItemBeans();
        // Moves one element instead of swapping. For [a,b,c,d] from 1 to 3: removing b gives
        // [a,c,d], and adding at 3 gives [a,c,d,b].
        appBeans.add(toPosition, appBeans.remove(fromPosition));
        mAdapter.notifyData(appBeans);
        if (mOnItemMoveListener != null) {
            mOnItemMoveListener.onItemMove(fromPosition, toPosition);
        }
        // Returning true tells ItemTouchHelper the move happened, so it keeps dragging from the
        // new position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }
}
