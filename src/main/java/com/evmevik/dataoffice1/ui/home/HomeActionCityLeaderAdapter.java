/*
 * Shows city-leader cases in a list widget, one case per row: case number, resolution state,
 * county leaders, responsible unit, petitioner and city liaison leaders. Callers replace the data
 * with setData or extend it with addData. Both call notifyDataSetChanged, so the widget asks again
 * for counts and rows. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 * The row background is fixed for the adapter's life by the isWhiteBg flag given at construction.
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

public class HomeActionCityLeaderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ActionListResponse.CityLeaderList> list;
    private LayoutInflater mInflater;
    private boolean isWhiteBg;//判断是否是白色背景，处理item背景颜色使用
    /**
     * The list is kept by reference as given. It must be non-null before getCount or addData runs,
     * because only setData replaces null.
     */
    public HomeActionCityLeaderAdapter(Context context, List<ActionListResponse.CityLeaderList> list, boolean isWhiteBg){
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.isWhiteBg = isWhiteBg;
    }

    public void setData(List<ActionListResponse.CityLeaderList> list){
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so a list handed to setData or the constructor grows
     * too; the argument must be non-null for addAll.
     */
    public void addData(List<ActionListResponse.CityLeaderList> list){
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
        // Ids are plain positions, so they name different cases after setData replaces the list.
        return position;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // A recycled row already holds its ViewHolder as a tag, so the seven view lookups run only
        // when a row is first inflated.
        if(convertView == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_home_action_city_leader_case, null);
            holder.case_no_tv = view.findViewById(R.id.case_no_tv);
            holder.case_state_tv = view.findViewById(R.id.case_state_tv);
            holder.county_leader_tv = view.findViewById(R.id.county_leader_tv);
            holder.responsibility_unit_tv = view.findViewById(R.id.responsibility_unit_tv);
            holder.letter_person_tv = view.findViewById(R.id.letter_person_tv);
            holder.city_leader_tv = view.findViewById(R.id.city_leader_tv);
            holder.case_ll = view.findViewById(R.id.case_ll);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.case_no_tv.setText("案件编号：" + list.get(postition).getCaseNo());
        // An isDefuse of 0 means unresolved (未化解) and is shown in color3399ff; any other value
        // counts as resolved (已化解) and is shown in color333333.
        holder.case_state_tv.setText("- "+ (list.get(postition).getIsDefuse() == 0 ? "未化解" : "已化解"));
        holder.case_state_tv.setTextColor(list.get(postition).getIsDefuse() == 0 ? mContext.getColor(R.color.color3399ff) : mContext.getColor(R.color.color333333));
        holder.county_leader_tv.setText("县级领导：" + list.get(postition).getCountyLeaders());
        holder.responsibility_unit_tv.setText("责任单位：" + list.get(postition).getResponsibilityUnit());
        holder.letter_person_tv.setText("信访人：" + list.get(postition).getLetterPerson());
        holder.city_leader_tv.setText("市包联领导：" + list.get(postition).getCityLeaders());
        // The background is set on every bind, so a recycled row always follows this adapter's
        // isWhiteBg choice.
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
        TextView county_leader_tv;//县级领导
        TextView responsibility_unit_tv;//责任单位
        TextView letter_person_tv;//信访人
        TextView city_leader_tv;//市包联领导
        LinearLayout case_ll;//案件列表项
    }

}
