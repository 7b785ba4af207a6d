/*
 * Shows document announcements as rows with a title, publish time and publishing section, taking
 * the text straight from each record. Rows are recycled through a tagged holder. setData swaps in
 * a new list and redraws the list.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.DocAnnounceResponse;

import java.util.List;

public class HomeDocAnnounceAdapter extends BaseAdapter {
    private Context mContext;
    private List<DocAnnounceResponse.Data> list;
    private LayoutInflater mInflater;

    public HomeDocAnnounceAdapter(Context context, List<DocAnnounceResponse.Data> mList) {
        this.mContext = context;
        // The list is kept by reference. getCount calls size on it directly, so it must not be
        // null.
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<DocAnnounceResponse.Data> data) {
        // There is no null check here, so callers should pass an empty list rather than null to
        // clear the rows.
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
        // Each id equals its position in the current list.
        return i;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup viewGroup) {
        ViewHoler holer;
        // A new row is inflated and its three text views are cached in the holder. Later calls for
        // a recycled row read the holder back from the tag.
        if (convertView == null) {
            holer = new ViewHoler();
            convertView = mInflater.inflate(R.layout.item_home_decument_announcement, null);
            holer.title_tv = convertView.findViewById(R.id.title_tv);
            holer.publish_time_tv = convertView.findViewById(R.id.publish_time_tv);
            holer.publish_section_tv = convertView.findViewById(R.id.publish_section_tv);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        // The three fields are written on every call, so a recycled row never shows text from its
        // previous record.
        holer.title_tv.setText(list.get(postition).getTitle());
        holer.publish_time_tv.setText(list.get(postition).getPublishTime());
        holer.publish_section_tv.setText(list.get(postition).getPublishSection());
        return convertView;
    }

    static class ViewHoler {
        TextView title_tv;
        TextView publish_time_tv;
        TextView publish_section_tv;
    }
}
