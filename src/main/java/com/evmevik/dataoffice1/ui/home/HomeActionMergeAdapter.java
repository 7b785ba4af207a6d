/*
 * Shows two kinds of action items in one list, repeated matters and supervision matters, told
 * apart by each item's respType string. getView picks the layout for that kind, looks up only the
 * views that layout contains, and then fills them in a branch that tests the same respType. Both
 * kinds share the state text, the colour rule for isDefuse and the background choice from
 * isWhiteBg. They differ in their leader label, and in whether the row shows a case number or a
 * petitioner. setData and addData change the list and then call notifyDataSetChanged.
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

public class HomeActionMergeAdapter extends BaseAdapter {

    private Context mContext;
    private List<ActionListResponse.RepetitiveMattersList> list;
    private LayoutInflater mInflater;
    private boolean isWhiteBg;//判断是否是白色背景，处理item背景颜色使用
    /**
     * The list is kept by reference. It must be non-null before the widget calls getCount, or
     * before addData is used.
     */
    public HomeActionMergeAdapter(Context context, List<ActionListResponse.RepetitiveMattersList> list, boolean isWhiteBg){
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.isWhiteBg = isWhiteBg;
    }

    public void setData(List<ActionListResponse.RepetitiveMattersList> list){
        // A null list is turned into an empty one, so the widget shows no rows.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, which may be the caller's own, and requires a non-null
     * argument.
     */
    public void addData(List<ActionListResponse.RepetitiveMattersList> list){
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
        // Ids are positions, so after setData the same id can refer to an item of the other kind.
        return position;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // 两种事项布局不同，每次都重新创建item
        if ("REPETITIVE_MATTERS".equals(list.get(postition).getRespType())){//重复事项
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_home_action_repeat_case, null);
            holder.case_no_tv = view.findViewById(R.id.case_no_tv);
            holder.case_state_tv = view.findViewById(R.id.case_state_tv);
            holder.county_leader_tv = view.findViewById(R.id.county_leader_tv);
            holder.responsibility_unit_tv = view.findViewById(R.id.responsibility_unit_tv);
            holder.case_ll = view.findViewById(R.id.case_ll);
            view.setTag(holder);
        }else{//督促事项
            // The supervision layout has no case-number view, so case_no_tv stays null in this
            // holder. letter_person_tv is the one filled in instead.
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_home_action_supervision_case, null);
            holder.case_state_tv = view.findViewById(R.id.case_state_tv);
            holder.county_leader_tv = view.findViewById(R.id.county_leader_tv);
            holder.responsibility_unit_tv = view.findViewById(R.id.responsibility_unit_tv);
            holder.letter_person_tv = view.findViewById(R.id.letter_person_tv);
            holder.case_ll = view.findViewById(R.id.case_ll);
            view.setTag(holder);
        }

        // This test must match the one above, because each branch writes only to the views that
        // its layout looked up; a mismatch would reach a null field.
        if("REPETITIVE_MATTERS".equals(list.get(postition).getRespType())){
            holder.case_no_tv.setText("案件编号：" + list.get(postition).getCaseNo());
            // isDefuse 0 shows 未化解 in color3399ff; any other value shows 已化解 in color333333.
            holder.case_state_tv.setText("- "+ (list.get(postition).getIsDefuse() == 0 ? "未化解" : "已化解"));
            holder.case_state_tv.setTextColor(list.get(postition).getIsDefuse() == 0 ? mContext.getColor(R.color.color3399ff) : mContext.getColor(R.color.color333333));
            // Repeated matters are labelled 县级领导, while supervision matters below use 县包联领导 and
            // also show the petitioner.
            holder.county_leader_tv.setText("县级领导：" + list.get(postition).getCountyLeaders());
            holder.responsibility_unit_tv.setText("责任单位：" + list.get(postition).getResponsibilityUnit());
            if(isWhiteBg){
                holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_white_bg_5dp_corner));
            }else{
                holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_bg_5dp_corner));
            }
        }else{
            holder.case_state_tv.setText("- "+ (list.get(postition).getIsDefuse() == 0 ? "未化解" : "已化解"));
            holder.case_state_tv.setTextColor(list.get(postition).getIsDefuse() == 0 ? mContext.getColor(R.color.color3399ff) : mContext.getColor(R.color.color333333));
            holder.county_leader_tv.setText("县包联领导：" + list.get(postition).getCountyLeaders());
            holder.responsibility_unit_tv.setText("责任单位：" + list.get(postition).getResponsibilityUnit());
            holder.letter_person_tv.setText("信访人：" + list.get(postition).getLetterPerson());
            // Both kinds get the same background, chosen by the isWhiteBg flag that is fixed at
            // construction.
            if(isWhiteBg){
                holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_white_bg_5dp_corner));
            }else{
                holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_bg_5dp_corner));
            }
        }

        // The returned row is always freshly inflated, so convertView plays no part in this
        // adapter.
        return view;
    }


    static class ViewHolder {
        TextView case_no_tv;//案件编号
        TextView case_state_tv;//案件状态（已化解/未化解）
        TextView county_leader_tv;//县级领导
        TextView responsibility_unit_tv;//责任单位
        TextView letter_person_tv;//信访人
        LinearLayout case_ll;//案件列表项
    }

}
