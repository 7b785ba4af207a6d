/*
 * Lists knowledge articles as rows showing the article title and a labelled publish time. getView
 * reuses rows through a holder stored in the view tag. setData replaces the whole list and then
 * notifies the view to redraw.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.NewsResponse;

import java.util.List;

public class HomeKnowledgeAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewsResponse.Data> list;
    private LayoutInflater mInflater;

    public HomeKnowledgeAdapter(Context context, List<NewsResponse.Data> mList) {
        this.mContext = context;
        // getCount and getItem read this list directly, so it has to be non-null before the
        // adapter is attached.
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<NewsResponse.Data> data) {
        // This replaces the list outright with no null guard, so pass an empty list to show no
        // rows.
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
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup viewGroup) {
        ViewHoler holer;
        // Only the title and time views are looked up, since those are the only ones getView fills
        // in.
        if (convertView == null) {
            holer = new ViewHoler();
            convertView = mInflater.inflate(R.layout.item_home_knowledge_list, null);
            holer.title_tv = convertView.findViewById(R.id.title_tv);
            holer.time_tv = convertView.findViewById(R.id.time_tv);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        holer.title_tv.setText(list.get(postition).getArticleTitle());
        // The raw datetime value from the record is shown after the publish-time label, without
        // any reformatting.
        holer.time_tv.setText("发布时间：" + list.get(postition).getArticleDatetime());
        return convertView;
    }

    static class ViewHoler {
        TextView title_tv;
        TextView read_count_tv;
        TextView time_tv;
    }
}
