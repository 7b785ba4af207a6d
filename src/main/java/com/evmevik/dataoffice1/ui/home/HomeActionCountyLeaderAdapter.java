/*
 * Shows county-leader cases in a list widget, one case per row: case number, resolution state,
 * county liaison leaders, responsible unit and petitioner. setData replaces the list and addData
 * extends it, and each calls notifyDataSetChanged so the widget refreshes. getView inflates a row
 * only when no recycled view is offered, and keeps that row's views in a ViewHolder tag. The row
 * background, white or gray, is fixed when the adapter is built.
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

public class HomeActionCountyLeaderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ActionListResponse.CountyLeaderList> list;
    private LayoutInflater mInflater;
    private boolean isWhiteBg;//判断是否是白色背景，处理item背景颜色使用
    /**
     * The list is stored as the caller's own reference. It must be non-null by the time getCount
     * or addData is called; only setData turns null into an empty list.
     */
    public HomeActionCountyLeaderAdapter(Context context, List<ActionListResponse.CountyLeaderList> list, boolean isWhiteBg){
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.isWhiteBg = isWhiteBg;
    }

    public void setData(List<ActionListResponse.CountyLeaderList> list){
        // Replacing null with an empty list lets the widget show zero rows instead of failing in
        // getCount.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds to whatever list is current, which may be the caller's own list, and then refreshes; a
     * null argument is not handled.
     */
    public void addData(List<ActionListResponse.CountyLeaderList> list){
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
        // Ids are positions, so they stay tied to slots rather than to particular cases.
        return position;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // On reuse, the holder comes back from the row's tag, so the five text views and the
        // layout are looked up once per inflated row.
        if(convertView == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_home_action_county_leader_case, null);
            holder.case_no_tv = view.findViewById(R.id.case_no_tv);
            holder.case_state_tv = view.findViewById(R.id.case_state_tv);
            holder.county_leader_tv = view.findViewById(R.id.county_leader_tv);
            holder.responsibility_unit_tv = view.findViewById(R.id.responsibility_unit_tv);
            holder.letter_person_tv = view.findViewById(R.id.letter_person_tv);
            holder.case_ll = view.findViewById(R.id.case_ll);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.case_no_tv.setText("案件编号：" + list.get(postition).getCaseNo());
        // State text and colour come from isDefuse alone: 0 gives 未化解 in color3399ff, and any
        // other value gives 已化解 in color333333.
        holder.case_state_tv.setText("- "+ (list.get(postition).getIsDefuse() == 0 ? "未化解" : "已化解"));
        holder.case_state_tv.setTextColor(list.get(postition).getIsDefuse() == 0 ? mContext.getColor(R.color.color3399ff) : mContext.getColor(R.color.color333333));
        holder.county_leader_tv.setText("县包联领导：" + list.get(postition).getCountyLeaders());
        holder.responsibility_unit_tv.setText("责任单位：" + list.get(postition).getResponsibilityUnit());
        holder.letter_person_tv.setText("信访人：" + list.get(postition).getLetterPerson());
        // The background is applied on each bind, not only at inflation, so every row shows the
        // same background as the isWhiteBg flag.
        if(isWhiteBg){
            holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_white_bg_5dp_corner));
        }else{
            holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_bg_5dp_corner));
        }
        return view;
    }


    static class ViewHolder {
        TextView case_no_tv;//案件编号
        TextView case_state_tv;//案件状态（已化解/未化解）
        TextView county_leader_tv;//县包联领导
        TextView responsibility_unit_tv;//责任单位
        TextView letter_person_tv;//信访人
        LinearLayout case_ll;//案件列表项
    }

}
