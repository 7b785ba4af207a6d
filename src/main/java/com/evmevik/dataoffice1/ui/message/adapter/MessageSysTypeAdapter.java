package com.evmevik.dataoffice1.ui.message.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.SysMessageRespone;

import java.util.List;

public class MessageSysTypeAdapter extends RecyclerView.Adapter<MessageSysTypeAdapter.ContactsBaseViewHolder> {

    private List<SysMessageRespone.DataBean> mMessageList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public MessageSysTypeAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setMessageList(List<SysMessageRespone.DataBean> list) {
        mMessageList = list;
        notifyDataSetChanged();
    }

    public void addMessageList(List<SysMessageRespone.DataBean> list) {
        mMessageList.addAll(list);
        notifyDataSetChanged();
    }

    public List<SysMessageRespone.DataBean> getMessageList() {
        return mMessageList;
    }

    @Override
    public ContactsBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_message_sys_type_item_layout, parent, false);
        return new ContactsBaseViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ContactsBaseViewHolder holder, int position) {
        final SysMessageRespone.DataBean item = mMessageList.get(position);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(item);
            }
        });
        holder.mTvItemTime.setText(item.getRecTime());
        holder.mTvItemName.setText(item.getTitle());
        try {
            Spanned spanned = Html.fromHtml(item.getContent());
            holder.mTvContent.setText(spanned);
            holder.mTvContent.setLineSpacing(1.5f, 1.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public int getItemCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }


    public interface OnItemClickListener {
        void onItemClick(SysMessageRespone.DataBean item);
    }


    static class ContactsBaseViewHolder extends RecyclerView.ViewHolder {

        protected TextView mTvItemName;
        protected TextView mTvItemTime;
        protected TextView mTvOrderTitle;

        protected TextView mTvContent;


        public ContactsBaseViewHolder(View view) {
            super(view);
            mTvItemTime = view.findViewById(R.id.tv_order_time);
            mTvItemName = view.findViewById(R.id.tv_item_name);
            mTvContent = view.findViewById(R.id.tv_content);


        }
    }
}
