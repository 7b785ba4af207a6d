/*
 * Drives a RecyclerView grid of workbench entries from a list of AppBean: beans with item type 0
 * render as full-width section titles, and the others render as app tiles with an icon, a name and
 * an edit badge. Tile width is computed once in the constructor from the screen width.
 * setEditState flips every bean's edit flag and sends that bean as a payload, so the partial bind
 * only refreshes the badge. notifyData diffs a replacement list against the held list before
 * swapping it in. Clicks, long clicks and badge clicks are forwarded to optional listeners that
 * are set after construction.
 */
package com.evmevik.dataoffice1.ui.workbench.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.evmevik.dataoffice1.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchApplicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Backing list, held by reference rather than copied; setEditState mutates its beans in place
     * and notifyData replaces it wholesale.
     */
    private List<WorkbenchItemBean.AppBean> mWorkbenchItemBeans;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Pixel width given to every app tile's root layout on each full bind; fixed at construction,
     * so later screen-width changes are not picked up.
     */
    private int mItemWidth;
    private OnItemAddOrDelClickListener mOnItemAddOrDelClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemClickListener mOnItemClickListener;

    public WorkbenchApplicationAdapter(Context context, List<WorkbenchItemBean.AppBean> workbenchItemBeans) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount and get(position) never hit null.
        if (workbenchItemBeans == null) {
            mWorkbenchItemBeans = new ArrayList<>();
        } else {
            mWorkbenchItemBeans = workbenchItemBeans;
        }
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        mLayoutInflater = LayoutInflater.from(mContext);

        //获取ItemView的宽度
        float marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, mDisplayMetrics);
        float marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.8f, mDisplayMetrics);
        marginEnd = Math.round(marginEnd);
        // Example at density 3 and 1080 px wide: marginStart is 60, marginEnd 11.4 rounds to 11
        // and is multiplied by 4 to give 44, so the width is (1080 - 60 - 44) / 4 = 244 px.
        mItemWidth = Math.round((mDisplayMetrics.widthPixels - marginStart - marginEnd * (7 - 3)) / 4f);
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type drives both holder creation and span size; 0 means a title row, and
        // anything else falls to the tile layout in onCreateViewHolder.
        return mWorkbenchItemBeans.get(position).getItemType();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is only installed for a GridLayoutManager; with any other manager, title rows
        // get no special width.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        int itemViewType = adapter.getItemViewType(position);
                        if (itemViewType == 0) {
                            // Title rows (type 0) take the whole row; every other position takes
                            // one span.
                            return gridLayoutManager.getSpanCount();
                        }
                    }
                    return 1;
                }
            });
        }
    }

    public void setEditState(boolean isEditState) {
        // Marks each bean and notifies with the bean as payload, so the payload overload routes to
        // handleEditingStatus instead of a full rebind.
        for (int i = 0; i < mWorkbenchItemBeans.size(); i++) {
            WorkbenchItemBean.AppBean workbenchItemBean = mWorkbenchItemBeans.get(i);
            workbenchItemBean.setChangeEdit(isEditState);
            notifyItemChanged(i, workbenchItemBean);

        }
    }

    public void setOnItemAddOrDelClickListener(OnItemAddOrDelClickListener onItemAddOrDelClickListener) {
        mOnItemAddOrDelClickListener = onItemAddOrDelClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void notifyData(List<WorkbenchItemBean.AppBean> workbenchItemBeans) {
        if (workbenchItemBeans != null) {
            // The callback takes the new list first and the current list second; a null argument
            // leaves the adapter unchanged.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new WorkbenchApplicationDiffUtilCallback(workbenchItemBeans, mWorkbenchItemBeans));
            diffResult.dispatchUpdatesTo(this);
            mWorkbenchItemBeans = workbenchItemBeans;
        }
    }

    public List<WorkbenchItemBean.AppBean> getWorkbenchItemBeans() {
        // Hands out the result of CollectionUtil.depCopy rather than the held list itself.
        return CollectionUtil.depCopy(mWorkbenchItemBeans);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the title layout; every other type inflates the tile layout.
        if (viewType == 0) {
            View view = mLayoutInflater.inflate(R.layout.workbench_app_main_title_item, parent, false);
            return new WorkbeanchAppMainTitleViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.workbench_app_item, parent, false);
            return new WorkbenchAppViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Common-area beans take the tile path whatever their type, but bindAppAreaItemType only
        // binds when the holder really is a WorkbenchAppViewHolder, so a common-area bean of type
        // 0 gets a title holder and is left unbound.
        if (mWorkbenchItemBeans.get(position).isCommonAppArea()) {///如果是常用应用区，则都显示item样式
            bindAppAreaItemType(holder, position);
        } else {
            //比如【工作台】、【常用应用】这种标题样式
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                bindAppAreaMainTitleItemType(holder, position);
            } else if (itemViewType == 1) {
                bindAppAreaItemType(holder, position);
            }
        }
    }

    private void bindAppAreaMainTitleItemType(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkbeanchAppMainTitleViewHolder) {
            WorkbeanchAppMainTitleViewHolder mainTitleViewHolder = (WorkbeanchAppMainTitleViewHolder) holder;
            WorkbenchItemBean.AppBean workbenchItemBean = mWorkbenchItemBeans.get(position);
            mainTitleViewHolder.mTvAppMainTitle.setText(workbenchItemBean.getItemMainTitle());
            // The header spacer is hidden only on the very first row of the list.
            if (position == 0) {
                mainTitleViewHolder.header_view.setVisibility(View.GONE);
            } else {
                mainTitleViewHolder.header_view.setVisibility(View.VISIBLE);
            }

        }
    }

    private void bindAppAreaItemType(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkbenchAppViewHolder) {
            WorkbenchAppViewHolder workbenchAppViewHolder = (WorkbenchAppViewHolder) holder;
            // Fresh layout params on each bind force every tile to mItemWidth with wrap-content
            // height.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(mItemWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            workbenchAppViewHolder.mClItemLayout.setLayoutParams(layoutParams);
            WorkbenchItemBean.AppBean workbenchItemBean = mWorkbenchItemBeans.get(position);
            String appIcon = workbenchItemBean.getAppIcon();
            if (!TextUtils.isEmpty(appIcon)) {
                Glide.with(mContext).load(appIcon).into(workbenchAppViewHolder.mIvItemIcon);///网络图片
            } else {
                // Clearing Glide's pending load first stops a network image requested for a
                // recycled view from later replacing the local resource or the empty image set
                // here.
                Glide.clear(workbenchAppViewHolder.mIvItemIcon);
                int resId = workbenchItemBean.getResId();
                if (resId != 0) {
                    workbenchAppViewHolder.mIvItemIcon.setImageResource(resId);///本地资源图片
                } else {
                    workbenchAppViewHolder.mIvItemIcon.setImageBitmap(null);
                }
            }
            workbenchAppViewHolder.mTvItemTitle.setText(workbenchItemBean.getAppName());
            //处理item增加或减少至常用应用区
            if (workbenchItemBean.isChangeEdit()) {
                workbenchAppViewHolder.mClItemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.workbench_app_layout_bg));
                workbenchAppViewHolder.mIvEdit.setVisibility(View.VISIBLE);

                // Badge rule: an add bean shows the add icon only outside the common area, and a
                // delete bean shows the delete icon only inside it; the other two combinations
                // hide the badge but keep its space.
                boolean isAddOrDel = workbenchItemBean.isAddOrDel();
                boolean commonAppArea = workbenchItemBean.isCommonAppArea();


                if (isAddOrDel) {//添加
                    if (!commonAppArea) {
                        workbenchAppViewHolder.mIvEdit.setImageResource(R.mipmap.workbench_edit_add);
                    } else {
                        workbenchAppViewHolder.mIvEdit.setVisibility(View.INVISIBLE);
                    }
                } else {//删除
                    if (commonAppArea) {
                        workbenchAppViewHolder.mIvEdit.setImageResource(R.mipmap.workbeanch_edit_del);
                    } else {
                        workbenchAppViewHolder.mIvEdit.setVisibility(View.INVISIBLE);
                    }
                }

                // The listener captures the position and bean from this bind.
                workbenchAppViewHolder.mIvEdit.setOnClickListener(v -> {
                    if (mOnItemAddOrDelClickListener != null) {
                        mOnItemAddOrDelClickListener.onItemAddOrDelClickListener(v, position, workbenchItemBean);
                    }
                });

            } else {
                workbenchAppViewHolder.mClItemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.workbench_app_layout_bg));
                workbenchAppViewHolder.mIvEdit.setVisibility(View.INVISIBLE);
            }

            // Returning true consumes the long press, so the click listener below does not also
            // fire for it.
            workbenchAppViewHolder.mClItemLayout.setOnLongClickListener((v) -> {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClickListener(v, position, workbenchAppViewHolder);
                }
                return true;
            });

            workbenchAppViewHolder.mClItemLayout.setOnClickListener((v) -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(v, position, workbenchItemBean);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, the request goes to the full two-argument bind.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof WorkbenchAppViewHolder) {
                WorkbenchAppViewHolder workbenchAppViewHolder = (WorkbenchAppViewHolder) holder;
                // Only the first payload is read; a payload that is not an AppBean, or one sent to
                // a title holder, leaves the view as it is.
                Object payloadData = payloads.get(0);
                if (payloadData instanceof WorkbenchItemBean.AppBean) {
                    handleEditingStatus(workbenchAppViewHolder, (WorkbenchItemBean.AppBean) payloadData);
                }
            }
        }

    }

    private void handleEditingStatus(WorkbenchAppViewHolder workbenchAppViewHolder, WorkbenchItemBean.AppBean workbenchItemBean) {
        //处理item增加或减少至常用应用区
        // The same rule as the full bind: add outside the common area, delete inside it.
        if (workbenchItemBean != null && workbenchItemBean.isChangeEdit() && workbenchItemBean.isAddOrDel() != workbenchItemBean.isCommonAppArea()) {
            // Example: add=true and common=false passes the check and shows the add icon;
            // add=false and common=true shows the delete icon. Background and listeners are not
            // touched on this path.
            workbenchAppViewHolder.mIvEdit.setImageResource(workbenchItemBean.isAddOrDel() ? R.mipmap.workbench_edit_add : R.mipmap.workbeanch_edit_del);
            workbenchAppViewHolder.mIvEdit.setVisibility(View.VISIBLE);
        } else {
            workbenchAppViewHolder.mIvEdit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mWorkbenchItemBeans.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Old and new lists are compared by position; null lists are treated as empty.
     */
    static class WorkbenchApplicationDiffUtilCallback extends DiffUtil.Callback {

        private List<WorkbenchItemBean.AppBean> mNewData;
        private List<WorkbenchItemBean.AppBean> mOldData;

        public WorkbenchApplicationDiffUtilCallback(List<WorkbenchItemBean.AppBean> newData, List<WorkbenchItemBean.AppBean> oldData) {
            if (newData == null) {
                mNewData = new ArrayList<>();
            } else {
                mNewData = newData;
            }
            if (oldData == null) {
                mOldData = new ArrayList<>();
            } else {
                mOldData = oldData;
            }
        }

        @Override
        public int getOldListSize() {
            return mOldData.size();
        }

        @Override
        public int getNewListSize() {
            return mNewData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Whenever the two list sizes differ, no pair of items is reported as the same, so the
            // diff reports every old row as removed and every new row as inserted.
            if (mOldData.size() != mNewData.size()) {
                return false;
            }
            if ((oldItemPosition < mOldData.size()) && (newItemPosition < mNewData.size())) {
                return isEqualSamePalace(mOldData.get(oldItemPosition), mNewData.get(newItemPosition));
            }
            return false;

        }

        /**
         * Field-by-field equality over the bean's name, resource id, flags, type, title, link
         * fields and icon; strings are compared null-safely with TextUtils.equals.
         */
        private boolean isEqualSamePalace(WorkbenchItemBean.AppBean oldWorkbenchItemBean, WorkbenchItemBean.AppBean newWorkbenchItemBean) {
            //逐个比较AppBean的字段
            return
                    TextUtils.equals(oldWorkbenchItemBean.getAppName(), newWorkbenchItemBean.getAppName())
                            && oldWorkbenchItemBean.getResId() == newWorkbenchItemBean.getResId()
                            && oldWorkbenchItemBean.isAddOrDel() == newWorkbenchItemBean.isAddOrDel()
                            && oldWorkbenchItemBean.isChangeEdit() == newWorkbenchItemBean.isChangeEdit()
                            && oldWorkbenchItemBean.isCommonAppArea() == newWorkbenchItemBean.isCommonAppArea()
                            && oldWorkbenchItemBean.getItemType() == newWorkbenchItemBean.getItemType()
                            && TextUtils.equals(oldWorkbenchItemBean.getItemMainTitle(), newWorkbenchItemBean.getItemMainTitle())
                            && TextUtils.equals(oldWorkbenchItemBean.getLinkType(), newWorkbenchItemBean.getLinkType())
                            && TextUtils.equals(oldWorkbenchItemBean.getAppLink(), newWorkbenchItemBean.getAppLink())
                            && TextUtils.equals(oldWorkbenchItemBean.getLinkParam(), newWorkbenchItemBean.getLinkParam())
                            && TextUtils.equals(oldWorkbenchItemBean.getAppIcon(), newWorkbenchItemBean.getAppIcon());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (mOldData.size() != mNewData.size()) {//如果数据量不一样，则直接刷新
                return false;
            }
            if ((oldItemPosition < mOldData.size()) && (newItemPosition < mNewData.size())) {
                return isEqualSamePalace(mOldData.get(oldItemPosition), mNewData.get(newItemPosition));
            }
            return false;
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            WorkbenchItemBean.AppBean oldWorkbenchItemBean = mOldData.get(oldItemPosition);
            WorkbenchItemBean.AppBean newWorkbenchItemBean = mNewData.get(newItemPosition);
            // Returns the new bean as the payload only when the edit flag differs; a null return
            // makes RecyclerView do a full rebind instead.
            if (oldWorkbenchItemBean.isChangeEdit() != newWorkbenchItemBean.isChangeEdit()) {//只在是否进入到编辑状态发生变化的时候，才局部更新item
                return newWorkbenchItemBean;
            }
            return null;
        }
    }

    /**
     * Caches the tile's views, which are looked up by id once, when the holder is created.
     */
    public class WorkbenchAppViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mClItemLayout;
        private ImageView mIvItemIcon;
        private TextView mTvItemTitle;
        private ImageView mIvEdit;

        public WorkbenchAppViewHolder(@NonNull View itemView) {
            super(itemView);
            mClItemLayout = itemView.findViewById(R.id.cl_item_layout);
            mIvEdit = itemView.findViewById(R.id.iv_edit);
            mIvItemIcon = itemView.findViewById(R.id.iv_item_icon);
            mTvItemTitle = itemView.findViewById(R.id.tv_item_title);
        }
    }

    /**
     * Holds the section title text and the spacer view that is hidden above the first row.
     */
    public class WorkbeanchAppMainTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvAppMainTitle;
        private View header_view;

        public WorkbeanchAppMainTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvAppMainTitle = itemView.findViewById(R.id.tv_app_main_title);
            header_view = itemView.findViewById(R.id.header_view);
        }
    }


    /**
     * Fired from the edit badge with the position and bean captured at the last full bind.
     */
    public interface OnItemAddOrDelClickListener {
        void onItemAddOrDelClickListener(View v, int position, WorkbenchItemBean.AppBean workbenchItemBean);
    }

    /**
     * Receives the tile's holder rather than the bean, along with the position captured at bind
     * time.
     */
    public interface OnItemLongClickListener {
        void onItemLongClickListener(View v, int position, WorkbenchAppViewHolder workbenchAppViewHolder);
    }

    /**
     * Fired when a tile's root layout is tapped; not wired for title rows.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View v, int position, WorkbenchItemBean.AppBean workbenchItemBean);
    }

}
