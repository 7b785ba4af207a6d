/*
 * Renders supervision-handling records from the action list response as card rows in a list view.
 * The constructor stores the list, an inflater and a background choice. setData and addData change
 * the data and then trigger a redraw through notifyDataSetChanged. getView recycles rows through a
 * ViewHolder kept in each row's tag. It fills in state, county liaison leader, responsible unit
 * and petitioner text, then applies the white or gray rounded background.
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

public class HomeActionSupervisionHandlingAdapter extends BaseAdapter {
    private Context mContext;
    private List<ActionListResponse.SupervisionHandlingList> list;
    private LayoutInflater mInflater;
    private boolean isWhiteBg;

    public HomeActionSupervisionHandlingAdapter(Context context, List<ActionListResponse.SupervisionHandlingList> mList, boolean isWhiteBg) {
        this.mContext = context;
        // No copy is made, so later calls to addData grow the same list object the caller passed
        // in.
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
        this.isWhiteBg = isWhiteBg;
    }

    public void setData(List<ActionListResponse.SupervisionHandlingList> data) {
        // Null is replaced with an empty list, so getCount returns 0 instead of failing.
        if (data == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = data;
        }
        notifyDataSetChanged();
    }

    public void addData(List<ActionListResponse.SupervisionHandlingList> data) {
        // This appends to whichever list is current, including the empty one that setData(null)
        // creates.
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
        // Positions double as ids, so an id identifies a slot, not a particular record.
        return i;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row is built only when nothing can be recycled. The tag then lets later calls skip
        // inflating and looking up the views again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_action_supervision_case, null);
            holder.case_state_tv = convertView.findViewById(R.id.case_state_tv);
            holder.county_leader_tv = convertView.findViewById(R.id.county_leader_tv);
            holder.responsibility_unit_tv = convertView.findViewById(R.id.responsibility_unit_tv);
            holder.letter_person_tv = convertView.findViewById(R.id.letter_person_tv);
            holder.case_ll = convertView.findViewById(R.id.case_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label depends only on whether isDefuse equals 0. A value of 0 shows the unresolved
        // text, and 1, 2 or any other value shows the resolved text. The colour on the next line
        // follows the same test.
        holder.case_state_tv.setText("- " + (list.get(postition).getIsDefuse() == 0 ? "未化解" : "已化解"));
        holder.case_state_tv.setTextColor(mContext.getColor(list.get(postition).getIsDefuse() == 0 ? R.color.color3399ff : R.color.color333333));
        holder.county_leader_tv.setText("县包联领导：" + list.get(postition).getCountyLeaders());
        holder.responsibility_unit_tv.setText("责任单位：" + list.get(postition).getResponsibilityUnit());
        holder.letter_person_tv.setText("信访人：" + list.get(postition).getLetterPerson());
        // This is reapplied on each bind because a recycled row keeps whatever background was last
        // set on it.
        if (isWhiteBg) {
            holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_white_bg_5dp_corner));
        } else {
            holder.case_ll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_bg_5dp_corner));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView case_state_tv;
        TextView county_leader_tv;
        TextView responsibility_unit_tv;
        TextView letter_person_tv;
        LinearLayout case_ll;
    }
}
