package com.evmevik.dataoffice1.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.message.entity.MailReceiveBean;
import com.evmevik.dataoffice1.util.FormatUtil;
import com.evmevik.dataoffice1.util.NameAvatarBitmapUtil;
import com.shehuan.niv.NiceImageView;

import java.util.List;

public class MailInboxListItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MailReceiveBean> list;


    public MailInboxListItemAdapter(Context context, List<MailReceiveBean> lst) {
        this.mContext = context;
        this.list = lst;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setList(List<MailReceiveBean> list){
        this.list=list;
        notifyDataSetChanged();
    }

    public void addList(List<MailReceiveBean> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailReceiveBean bean = this.list.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_mail_list,
                    null);
            holder.send_name_tv = convertView.findViewById(R.id.send_name_tv);
            holder.content_tv = convertView.findViewById(R.id.content_tv);
            holder.head_iv=convertView.findViewById(R.id.head_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.content_tv.setText(FormatUtil.removeHtmlTag(bean.getContent()));
        holder.send_name_tv.setText(bean.getSenderName());

        try{
            Bitmap bitmap = NameAvatarBitmapUtil.getUserImageByNickName(bean.getSenderName(),mContext);
            holder.head_iv.setImageBitmap(bitmap);
        }catch (Exception e){

        }



        return convertView;
    }


    static class ViewHolder {
        TextView send_name_tv;
        TextView content_tv;
        NiceImageView head_iv;
    }
}
