package com.evmevik.dataoffice1.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.message.entity.MessageBean;
import com.evmevik.dataoffice1.util.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ContactsBaseViewHolder> {

    private  List<MessageBean> mMessageList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public MessageAdapter(Context context){
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public void setMessageList(List<MessageBean> list){
        mMessageList = list;
        notifyDataSetChanged();
    }


    public List<MessageBean> getAllData() {
        return mMessageList;
    }

    @Override
    public ContactsBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item_layout, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsBaseViewHolder holder, int position) {
        final MessageBean item = mMessageList.get(position);
        holder.itemView.setOnClickListener(v -> {
            if(mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(item);
            }
        });
        holder.mIvItemLogo.setImageResource(item.logoResId);
        holder.mTvItemName.setText(item.name);
        holder.mTvItemDesc.setText(item.desc);
        try{
            long timeL=stringToLong(item.time,"yyyy-MM-dd HH:mm:ss");
            holder.mTvItemTime.setText(DateTimeUtils.getTimeForSeesionAndChat(timeL,false));
        }catch (ParseException e){
            e.printStackTrace();
            holder.mTvItemTime.setText("");
        }

        if(TextUtils.isEmpty(item.num)){
            holder.mRlyNumTips.setVisibility(View.GONE);
        }else {
            holder.mRlyNumTips.setVisibility(View.VISIBLE);
            holder.mTvNumTips.setTextSize(13f);
            try{
                int num = Integer.parseInt(item.num);
                if(num==0){
                    holder.mRlyNumTips.setVisibility(View.GONE);
                }else if(num>99){
                    holder.mTvNumTips.setText("99+");
                    holder.mTvNumTips.setTextSize(9f);
                }else{
                    holder.mTvNumTips.setText(item.num);
                }

            }catch (NumberFormatException e){
                e.printStackTrace();
                holder.mRlyNumTips.setVisibility(View.GONE);
            }

        }

        holder.mViewDividerTop.setVisibility(View.VISIBLE);

    }


    @Override
    public int getItemCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }


    public interface OnItemClickListener{
        void onItemClick(MessageBean item);
    }


    static class PersonViewHolder extends ContactsBaseViewHolder {
        public PersonViewHolder(View view) {
            super(view);
            mTvItemDesc.setVisibility(View.VISIBLE);
            mTvItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * mUnit);
            mTvItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * mUnit);
        }
    }

    static class AreaViewHolder extends ContactsBaseViewHolder {
        public AreaViewHolder(View view) {
            super(view);
            mTvItemDesc.setVisibility(View.GONE);
            mTvItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * mUnit);
        }
    }

    static class ContactsBaseViewHolder extends RecyclerView.ViewHolder {
        protected ImageView mIvItemLogo;
        protected TextView mTvItemName;
        protected TextView mTvItemDesc;

        protected TextView mTvItemTime;

        protected TextView mTvNumTips;
        protected View mViewDividerTop;
        protected float mUnit;

        protected View mRlyNumTips;

        public ContactsBaseViewHolder(View view) {
            super(view);
            // Size unit relative to a 750px-wide design
            mUnit = itemView.getContext().getResources().getDisplayMetrics().widthPixels / 750f;

            mIvItemLogo = view.findViewById(R.id.iv_itemLogo);
            mTvItemName = view.findViewById(R.id.tv_itemName);
            mTvItemDesc = view.findViewById(R.id.tv_itemDesc);
            mTvItemTime=view.findViewById(R.id.tv_itemTime);
            mTvNumTips=view.findViewById(R.id.tv_num_tips);
            mRlyNumTips=view.findViewById(R.id.rly_num_tips);
            mViewDividerTop = view.findViewById(R.id.v_topDivider);
            mViewDividerTop.setVisibility(View.GONE);
        }
    }

    static class ContactsDiffCallback extends DiffUtil.Callback {

        private final List<MessageBean> mNewData;
        private final List<MessageBean> mOldData;

        ContactsDiffCallback(List<MessageBean> newData, List<MessageBean> oldData) {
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
            return oldItemPosition == newItemPosition;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

            MessageBean oldContacts = mOldData.get(oldItemPosition);
            MessageBean newContacts = mNewData.get(newItemPosition);

            return oldContacts.equals(newContacts)
                    && oldItemPosition == newItemPosition;
        }
    }

    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    public static long stringToLong(String strTime, String formatType)
            throws ParseException {
        Date date = stringToDate(strTime, formatType);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }
}
