/*
 * Builds to-do rows for ticket records, showing each record's title, an urgency badge and a
 * category tag. The urgency badge is derived from the numeric level. Its background drawable, text
 * and hex text colour are chosen together in one branch, and setText and setTextColor are applied
 * after the branch. The category tag comes from the event type code. Rows are recycled through a
 * ViewHolder in the view tag, and setData replaces the list and redraws it.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.TicketListResponse;

import java.util.List;

public class HomeTodoAdapter extends BaseAdapter {

    private Context mContext;
    private List<TicketListResponse.Data> list;
    private LayoutInflater mInflater;

    public HomeTodoAdapter(Context context, List<TicketListResponse.Data> mList) {
        this.mContext = context;
        // The list is kept by reference and must be non-null, since getCount reads its size.
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<TicketListResponse.Data> data) {
        // There is no null guard, so clearing the rows needs an empty list rather than null.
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
        // The id is the position, not anything taken from the ticket.
        return i;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The finish-time view is cached here along with the others, even though it is not written
        // during binding.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_todo_list, null);
            holder.title_tv = convertView.findViewById(R.id.title_tv);
            holder.emergency_tv = convertView.findViewById(R.id.emergency_tv);
            holder.tag_tv = convertView.findViewById(R.id.tag_tv);
            holder.finish_time_tv = convertView.findViewById(R.id.finish_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title_tv.setText(list.get(postition).getTitle());
        String text;
        String color;
        int tagLevel = list.get(postition).getLevel();
        // Levels fall into three bands. Level 2 or lower, including 0 and negative values, gives
        // the normal badge. Level 3 or 4 gives the important badge. Level 5 and above gives the
        // urgent badge. For example, level 4 fails the first test, passes the second, and shows
        // the important text with its drawable.
        if (tagLevel <= 2) {
            holder.emergency_tv.setBackground(mContext.getResources().getDrawable(R.drawable.home_normal_tv_bg));
            text = "普通";
            color = "#67CC64";
        } else if (tagLevel <= 4) {
            holder.emergency_tv.setBackground(mContext.getResources().getDrawable(R.drawable.home_important_tv_bg));
            text = "重要";
            color = "#FF8E0D";
        } else {
            holder.emergency_tv.setBackground(mContext.getResources().getDrawable(R.drawable.home_emergency_tv_bg));
            text = "紧急";
            color = "#FF5034";
        }
        holder.emergency_tv.setText(text);
        holder.emergency_tv.setTextColor(Color.parseColor(color));
        // A null or empty code shows the supervision tag. Otherwise only the first character is
        // checked. A code starting with B, such as B01, shows the task tag, and any other
        // non-empty code shows the event tag. The emptiness check makes substring(0, 1) safe on a
        // one-character code.
        if (!TextUtils.isEmpty(list.get(postition).getEventTypeCode())) {
            if ("B".equals(list.get(postition).getEventTypeCode().substring(0, 1))) {
                holder.tag_tv.setText("任务");
            } else {
                holder.tag_tv.setText("事件");
            }
        } else {
            holder.tag_tv.setText("督办");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title_tv;
        TextView emergency_tv;
        TextView tag_tv;
        TextView finish_time_tv;
    }
}
