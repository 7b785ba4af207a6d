/*
 * Fills news rows with a thumbnail, title, publish time, organization and read count for each
 * article. Rows are recycled through a holder saved in the view's tag. The image is loaded
 * asynchronously with Glide into the cached NiceImageView. setData replaces the list and redraws
 * the rows.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.NewsResponse;
import com.evmevik.dataoffice1.util.FormatUtil;
import com.shehuan.niv.NiceImageView;

import java.util.List;

public class HomeNewsAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewsResponse.Data> list;
    private LayoutInflater mInflater;

    public HomeNewsAdapter(Context context, List<NewsResponse.Data> mList) {
        this.mContext = context;
        // The caller's list is stored as is and must be non-null, because getCount calls size on
        // it.
        this.list = mList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<NewsResponse.Data> data) {
        // This swaps the reference only, so a null argument would make the next getCount call
        // fail.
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
        // Item ids are plain positions.
        return i;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup viewGroup) {
        ViewHoler holer;
        // Five views are cached at inflation, and each later bind reuses them through the tag.
        if (convertView == null) {
            holer = new ViewHoler();
            convertView = mInflater.inflate(R.layout.item_home_news_list, null);
            holer.news_thumbnail_iv = convertView.findViewById(R.id.news_thumbnail_iv);
            holer.title_tv = convertView.findViewById(R.id.title_tv);
            holer.publish_time_tv = convertView.findViewById(R.id.publish_time_tv);
            holer.publish_organization_tv = convertView.findViewById(R.id.publish_organization_tv);
            holer.read_count_tv = convertView.findViewById(R.id.read_count_tv);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        // Calling into on a recycled ImageView makes Glide cancel that view's earlier request.
        // This keeps a slow load from putting an old article's image on a reused row. If the load
        // fails, the no_pic drawable is shown instead.
        Glide.with(mContext).load(list.get(postition).getArticleImg())
                .error(R.drawable.no_pic)
                .into(holer.news_thumbnail_iv);
        holer.title_tv.setText(list.get(postition).getArticleTitle());
        holer.publish_time_tv.setText(list.get(postition).getArticleDatetime());
        holer.publish_organization_tv.setText(list.get(postition).getArticleOrganization());
        // The hit count is formatted by FormatUtil and then suffixed with the times unit.
        holer.read_count_tv.setText(FormatUtil.formatIntegerNumberWithMarkSplit(list.get(postition).getContentHit()) + "次");
        return convertView;
    }

    static class ViewHoler {
        TextView title_tv;
        NiceImageView news_thumbnail_iv;
        TextView publish_time_tv;
        TextView publish_organization_tv;
        TextView read_count_tv;
    }
}
