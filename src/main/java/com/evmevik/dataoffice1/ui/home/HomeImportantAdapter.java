/*
 * Feeds the home page's key-indicator cells. Each AppBean becomes one cell showing its count text
 * and name, and row views are reused through a ViewHolder stored in the view tag. updateData swaps
 * in a new list by reference and triggers a redraw; the adapter keeps the caller's list rather
 * than copying it.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;

import java.util.List;

/**
 * 首页重点指标：每格显示指标数量（getImportantCount 的 total）和指标名称
 */
public class HomeImportantAdapter extends BaseAdapter {
    /**
     * Must not be null, since getCount calls size() on it directly.
     */
    private List<WorkbenchItemBean.AppBean> list;
    private LayoutInflater mInflater;

    public HomeImportantAdapter(Context context, List<WorkbenchItemBean.AppBean> mList) {
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void updateData(List<WorkbenchItemBean.AppBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever updateData changes the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its TextViews; a recycled row carries them in its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_important_index, viewGroup, false);
            holder.count_tv = convertView.findViewById(R.id.count_tv);
            holder.name_tv = convertView.findViewById(R.id.name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkbenchItemBean.AppBean appBean = list.get(position);
        // 数量未返回时显示 --
        holder.count_tv.setText(TextUtils.isEmpty(appBean.getAppCount()) ? "--" : appBean.getAppCount());
        // The name is set as-is; a null name shows an empty cell label.
        holder.name_tv.setText(appBean.getAppName());
        return convertView;
    }

    static class ViewHolder {
        TextView count_tv;
        TextView name_tv;
    }
}
