/*
 * Feeds an adapter view with photo entries where the last entry is always drawn as an add button,
 * earlier entries show their image from its URL, and entries from position 3 on are hidden, so at
 * most three photos appear. Taps on the add, delete and photo views are forwarded with the row
 * position to one ItemClickListener set through setOnItemClickListener.
 */
package com.evmevik.dataoffice1.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileBean;
import com.evmevik.dataoffice1.util.StaticListener;

import java.util.List;

public class UploadPhotoAdapter extends BaseAdapter {
    Context mContext; //上下文
    List<UploadFileBean> beanList; //展示的数据
    private LayoutInflater mLayoutInflater;

    public UploadPhotoAdapter(Context context, List<UploadFileBean> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.beanList = list;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when an earlier entry is removed.
        return position;
    }

    /**
     * Reuses a recycled row through the ViewHolder in its tag; click listeners are set again on
     * every call because a recycled row may now stand for another position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final UploadFileBean bean = beanList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_advice_photo, null);
            viewHolder.photoRl = convertView.findViewById(R.id.photo_rl);
            viewHolder.uploadIv = convertView.findViewById(R.id.upload_iv);
            //加载图片
            viewHolder.photoIv = convertView.findViewById(R.id.photo_iv);
            //删除
            viewHolder.deleteIv = convertView.findViewById(R.id.delete_iv);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        //上传
        viewHolder.uploadIv.setOnClickListener(new StaticListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemUploadClickListener();
            }
        });
        //删除
        viewHolder.deleteIv.setOnClickListener(new StaticListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemDeleteClickListener(viewHolder.deleteIv, position);
            }
        });
        //图片
        viewHolder.photoIv.setOnClickListener(new StaticListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemPhotoClickListener(viewHolder.photoIv, position);
            }
        });
        // Example with four entries: positions 0 to 2 show photos and position 3, the add button,
        // is hidden; with three entries, positions 0 and 1 show photos and position 2 shows the
        // add button.
        if (position >= 3) {//最多的上传图片数量
            viewHolder.uploadIv.setVisibility(View.GONE);
            viewHolder.photoRl.setVisibility(View.GONE);
        } else {
            if (position == beanList.size() - 1) {//显示添加按钮
                viewHolder.photoRl.setVisibility(View.GONE);
                viewHolder.uploadIv.setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext)
                        .load(bean.getUrl())
                        .into(viewHolder.photoIv);
                viewHolder.photoRl.setVisibility(View.VISIBLE);
                viewHolder.uploadIv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        public RelativeLayout photoRl;
        public ImageView uploadIv, photoIv, deleteIv;
    }

    public interface ItemClickListener {
        void onItemUploadClickListener();

        void onItemDeleteClickListener(View v, int position);

        void onItemPhotoClickListener(View v, int position);
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

}
