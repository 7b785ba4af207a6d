/*
 * Shows a grid of app tiles grouped under section titles, where each bean's item type picks the
 * layout: type 0 is a full-width title row and any other type is built as an app tile. The adapter
 * keeps the list it is given and binds tiles from it. notifyData replaces that list after DiffUtil
 * has compared the new list with the current one. setEditState flips a flag on every bean in place
 * and asks for a per-item refresh with that bean as the payload. Tile clicks go to the one
 * listener set through setOnItemClickListener.
 */
package com.evmevik.dataoffice1.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean.AppBean;
import com.evmevik.dataoffice1.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneCategoryApplicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Backing list for every position lookup; it is the caller's own list object, held by
     * reference, and notifyData swaps it whole.
     */
    private List<WorkbenchItemBean.AppBean> mWorkbenchItemBeans;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;

    public SceneCategoryApplicationAdapter(@NonNull Context context, List<WorkbenchItemBean.AppBean> workbenchItemBeans) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 and no lookup meets null.
        if (workbenchItemBeans == null) {
            mWorkbenchItemBeans = new ArrayList<>();
        } else {
            mWorkbenchItemBeans = workbenchItemBeans;
        }
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The bean's own item type is the view type, so onCreateViewHolder and the span lookup both
     * key off getItemType; for example a bean of type 0 becomes a title row.
     */
    @Override
    public int getItemViewType(int position) {
        return mWorkbenchItemBeans.get(position).getItemType();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; with any other layout manager the method
        // just attaches.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The type is read through the RecyclerView's current adapter, so a title
                    // (type 0) takes every column and any other item takes one; with a span count
                    // of 4, a title fills its row and the next four tiles share the row below it.
                    // With no adapter attached, every position gets one column.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        int itemViewType = adapter.getItemViewType(position);
                        if (itemViewType == 0) {
                            return gridLayoutManager.getSpanCount();
                        }
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Sets the edit flag on every bean in place and notifies each position with that bean as the
     * payload, so the payload overload of onBindViewHolder receives it; an empty list sends no
     * notifications.
     */
    public void setEditState(boolean isEditState) {
        for (int i = 0; i < mWorkbenchItemBeans.size(); i++) {
            WorkbenchItemBean.AppBean workbenchItemBean = mWorkbenchItemBeans.get(i);
            workbenchItemBean.setChangeEdit(isEditState);
            notifyItemChanged(i, workbenchItemBean);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * A null list is ignored and the current one is kept. The diff is computed against the list
     * still held and its updates are dispatched, and only then is the new list stored. The swap
     * must not come before calculateDiff, because the callback needs the old list to compare
     * against. The new list is kept by reference.
     */
    public void notifyData(List<WorkbenchItemBean.AppBean> workbenchItemBeans) {
        if (workbenchItemBeans != null) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new WorkbenchApplicationDiffUtilCallback(workbenchItemBeans, this.mWorkbenchItemBeans));
            diffResult.dispatchUpdatesTo(this);//只刷新有差异的地方
            this.mWorkbenchItemBeans = workbenchItemBeans;
        }
    }

    /**
     * Hands out CollectionUtil.depCopy of the current list rather than the field itself.
     */
    public List<WorkbenchItemBean.AppBean> getWorkbenchItemBeans() {
        return CollectionUtil.depCopy(mWorkbenchItemBeans);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the title layout; every other type inflates the app tile layout, so
        // beans with types other than 0 and 1 still get a tile holder.
        if (viewType == 0) {
            @SuppressLint("InflateParams")
            View view = mLayoutInflater.inflate(R.layout.scene_category_main_title_item, parent, false);
            return new WorkbeanchAppMainTitleViewHolder(view);
        } else {
            @SuppressLint("InflateParams")
            View view = mLayoutInflater.inflate(R.layout.scene_category_app_item, parent, false);
            return new WorkbenchAppViewHolder(view);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Beans flagged as common app area take the tile binding whatever their type; the holder
        // class check inside that method still decides whether anything is set.
        if (mWorkbenchItemBeans.get(position).isCommonAppArea()) {
            bindAppAreaItemType(holder, position);
        } else {
            // Otherwise the view type picks the binding: 0 sets the title text and 1 fills a tile.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                bindAppAreaMainTitleItemType(holder, position);
            } else if (itemViewType == 1) {
                bindAppAreaItemType(holder, position);
            }
        }
    }

    /**
     * Sets only the section title text; a holder of any other class is left as it was.
     */
    private void bindAppAreaMainTitleItemType(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkbeanchAppMainTitleViewHolder) {
            WorkbeanchAppMainTitleViewHolder viewHolder = (WorkbeanchAppMainTitleViewHolder) holder;
            String itemMainTitle = mWorkbenchItemBeans.get(position).getItemMainTitle();
            viewHolder.mTvAppMainTitle.setText(itemMainTitle);
        }
    }

    private void bindAppAreaItemType(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WorkbenchAppViewHolder) {
            WorkbenchAppViewHolder viewHolder = (WorkbenchAppViewHolder) holder;
            // Each bind gives the tile fresh LinearLayout.LayoutParams with full width and wrapped
            // height, so the tile fills its grid cell across whatever params it had before.
            ViewGroup.LayoutParams layoutParams;
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.mClItemLayout.setLayoutParams(layoutParams);
            final AppBean workbenchItemBean = mWorkbenchItemBeans.get(position);

            String appIcon = workbenchItemBean.getAppIcon();
            // A non-empty icon string is handed to Glide, which loads it into the tile's image
            // view.
            if (!TextUtils.isEmpty(appIcon)) {
                Glide.with(mContext).load(appIcon).into(viewHolder.mIvItemIcon);
            } else {
                // Without an icon string, any Glide load still pending on this recycled view is
                // cleared first, so it cannot finish later and overwrite the local image. A
                // resource id other than 0 is then shown; 0 leaves the view with no image.
                Glide.clear(viewHolder.mIvItemIcon);
                int resId = workbenchItemBean.getResId();
                if (resId != 0) {
                    viewHolder.mIvItemIcon.setImageResource(resId);
                } else {
                    viewHolder.mIvItemIcon.setImageBitmap(null);
                }
            }


            viewHolder.mTvItemTitle.setText(workbenchItemBean.getAppName());
            // linkParam must hold a JSON object, or be null or empty. A "subTitle" key must map to
            // a JSON string, because Gson reads numbers as Double and the cast would fail. A
            // missing key or linkParam sets null, which shows empty text.
            HashMap linkParamMap = new Gson().fromJson(workbenchItemBean.getLinkParam(), HashMap.class);
            viewHolder.mTvItemSubTitle.setText(linkParamMap == null ? null : (CharSequence) linkParamMap.get("subTitle"));
            // The listener is read at click time, so one set after binding still fires. The
            // position passed is the holder's current one, so a tile moved without rebinding
            // still reports where it is.
            viewHolder.mClItemLayout.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(view, viewHolder.getBindingAdapterPosition(), workbenchItemBean);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full rebind, so it goes to the two-argument overload,
        // which reloads the icon, texts and click listener from the current list.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof WorkbenchAppViewHolder) {
                WorkbenchAppViewHolder viewHolder = (WorkbenchAppViewHolder) holder;
                Object object = payloads.get(0);
                if (object instanceof AppBean) {
                    AppBean workbenchItemBean = (AppBean) object;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mWorkbenchItemBeans.size();
    }

    /**
     * The id is the position itself, so an item's id changes whenever the item moves to another
     * position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemLongClickListener {
        void onItemLongClickListener(View itemView, int position, WorkbenchAppViewHolder workbenchAppViewHolder);
    }

    public interface OnItemAddOrDelClickListener {
        void onItemAddOrDelClickListener(View view, int position, AppBean workbenchItemBean);
    }

    /**
     * Receives the clicked tile view, the holder's binding adapter position and the bean captured
     * when the tile was bound; the position is RecyclerView.NO_POSITION when the holder's place is
     * not known at click time.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position, AppBean workbenchItemBean);
    }

    /**
     * Compares the list notifyData receives (new) against the list the adapter still holds (old);
     * a null on either side counts as an empty list.
     */
    static class WorkbenchApplicationDiffUtilCallback extends DiffUtil.Callback {

        private List<AppBean> mNewData;
        private List<AppBean> mOldData;

        public WorkbenchApplicationDiffUtilCallback(List<AppBean> newData, List<AppBean> oldData) {
            if (newData == null) {
                this.mNewData = new ArrayList<>();
            } else {
                this.mNewData = newData;
            }
            if (oldData == null) {
                this.mOldData = new ArrayList<>();
            } else {
                this.mOldData = oldData;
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
            // Any difference in list length makes every pair differ, so DiffUtil reports all old
            // items removed and all new ones inserted; going from 5 tiles to 6, for example,
            // replaces all of them.
            if (mOldData.size() != mNewData.size()) {
                return false;
            }
            if (oldItemPosition >= mOldData.size() || newItemPosition >= mNewData.size()) {
                return false;
            }
            // Identity uses the full eleven-field comparison, so a bean with any changed field,
            // such as its edit flag, counts as a different item from its old self.
            return isEqualSamePalace(mOldData.get(oldItemPosition), mNewData.get(newItemPosition));
        }

        /**
         * TextUtils.equals treats two nulls as equal and a null against a string as unequal, so a
         * field missing on both sides still matches.
         */
        private boolean isEqualSamePalace(AppBean oldWorkbenchItemBean, AppBean newWorkbenchItemBean) {
            return TextUtils.equals(oldWorkbenchItemBean.getAppName(), newWorkbenchItemBean.getAppName())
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

        /**
         * Uses the same rule as areItemsTheSame, so a pair that passes identity always passes
         * content as well.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (mOldData.size() != mNewData.size())
                return false;
            if (oldItemPosition >= mOldData.size() || newItemPosition >= mNewData.size())
                return false;
            return isEqualSamePalace(mOldData.get(oldItemPosition), mNewData.get(newItemPosition));
        }

        /**
         * Returns the new bean when the edit flag differs between old and new, and null otherwise;
         * null carries no payload.
         */
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            AppBean oldWorkbenchItemBean = mOldData.get(oldItemPosition);
            AppBean newWorkbenchItemBean = mNewData.get(newItemPosition);
            if (oldWorkbenchItemBean.isChangeEdit() != newWorkbenchItemBean.isChangeEdit()) {
                return newWorkbenchItemBean;
            }
            return null;
        }
    }

    /**
     * Holds the views of one app tile; the outer adapter reads its private fields directly when
     * binding.
     */
    public class WorkbenchAppViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mClItemLayout;
        private ImageView mIvItemIcon;
        private TextView mTvItemTitle;
        private TextView mTvItemSubTitle;

        public WorkbenchAppViewHolder(@NonNull View itemView) {
            super(itemView);
            mClItemLayout = itemView.findViewById(R.id.cl_item_layout);
            mIvItemIcon = itemView.findViewById(R.id.iv_item_icon);
            mTvItemTitle = itemView.findViewById(R.id.tv_item_title);
            mTvItemSubTitle = itemView.findViewById(R.id.tv_item_sub_title);
        }
    }

    /**
     * Holds the single text view of a section title row.
     */
    public class WorkbeanchAppMainTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvAppMainTitle;

        public WorkbeanchAppMainTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvAppMainTitle = itemView.findViewById(R.id.tv_app_main_title);
        }
    }
}
