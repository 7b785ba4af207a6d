/*
 * Turns a list of repetitive-matter records from the action list response into rows for an
 * AdapterView. Each row is inflated once from its layout, and its views are cached in a ViewHolder
 * kept as the row's tag, so a recycled row only has its text and background refilled. setData
 * replaces the backing list and addData appends to it, and both then call notifyDataSetChanged so
 * the attached list redraws. The isWhiteBg flag, fixed at construction, picks the rounded card
 * background for every row.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.ActionListResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeActionRepeatAdapter extends BaseAdapter {
    private Context mContext;
    private List<ActionListResponse.RepetitiveMattersList> list;
    private LayoutInflater mInflater;
    private boolean isWhiteBg;

    public HomeActionRepeatAdapter(Context context, List<ActionListResponse.RepetitiveMattersList> mList, boolean isWhiteBg) {
        this.mContext = context;
        // The list is held by reference, not copied, so addData appends to the caller's own list,
        // and changes the caller makes show up on the next redraw.
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
        this.isWhiteBg = isWhiteBg;
    }

    public void setData(List<ActionListResponse.RepetitiveMattersList> data) {
        // A null argument becomes an empty list, so getCount and getView work on a real list after
        // this call.
        if (data == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = data;
        }
        notifyDataSetChanged();
    }

    public void addData(List<ActionListResponse.RepetitiveMattersList> data) {
        this.list.addAll(data);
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
        // The row id is just the position, so ids shift when items are inserted or removed ahead
        // of a row.
        return i;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a fresh row is inflated and
        // its views are looked up once. Otherwise the holder saved in the tag is reused, which
        // skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_action_repeat_case, null);
            holder.case_no_tv = convertView.findViewById(R.id.case_no_tv);
            holder.case_state_tv = convertView.findViewById(R.id.case_state_tv);
            holder.county_leader_tv = convertView.findViewById(R.id.county_leader_tv);
            holder.responsibility_unit_tv = convertView.findViewById(R.id.responsibility_unit_tv);
            holder.case_ll = convertView.findViewById(R.id.case_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.case_no_tv.setText("案件编号：" + list.get(postition).getCaseNo());
        // An isDefuse value of 0 shows the unresolved label in color3399ff. Any other value, for
        // example 1, shows the resolved label in color333333.
        holder.case_state_tv.setText("- " + (list.get(postition).getIsDefuse() == 0 ? "未化解" : "已化解"));
        holder.case_state_tv.setTextColor(mContext.getColor(list.get(postition).getIsDefuse() == 0 ? R.color.color3399ff : R.color.color333333));
        holder.county_leader_tv.setText("县级领导：" + list.get(postition).getCountyLeaders());
        holder.responsibility_unit_tv.setText("责任单位：" + list.get(postition).getResponsibilityUnit());
        // The background is set on every bind, not only at inflation, so a recycled row always
        // carries this adapter's background.
        if (isWhiteBg) {
            holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_white_bg_5dp_corner));
        } else {
            holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_bg_5dp_corner));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView case_no_tv;
        TextView case_state_tv;
        TextView county_leader_tv;
        TextView responsibility_unit_tv;
        LinearLayout case_ll;
    }
}
