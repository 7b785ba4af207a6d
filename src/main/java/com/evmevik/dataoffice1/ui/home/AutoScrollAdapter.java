/*
 * Backs a list view with an endlessly repeating run of notice titles: getCount reports
 * Integer.MAX_VALUE, and every position is folded back onto the real list with position %
 * list.size(). getView inflates a row once, keeps its two text views in a ViewHoler stored as the
 * row's tag, and on reuse only rewrites the title.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.remote.response.NoticeResponse;

import java.util.List;

/**
 *  实现无限轮播效果的adapter
 *  getCount()返回Integer.MAX_VALUE达到无限的效果
 *  在显示时使用 position % list.size() 获取每一个位置下的数据
 */
public class AutoScrollAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in, so later changes made by the caller show up on the next
     * bind.
     */
    private List<NoticeResponse.Data> list;
    private LayoutInflater mInflater;

    public AutoScrollAdapter(Context context, List<NoticeResponse.Data> list){
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public Object getItem(int position) {
        // The list must hold at least one item, because the modulo divides by its size; with 3
        // notices, position 7 maps to 7 % 3 = 1, the second notice.
        return list.get(position%(list.size()));
    }

    @Override
    public long getItemId(int position) {
        // The id is the folded index, so in a three-item list positions 1, 4 and 7 all report id
        // 1.
        return position%(list.size());
    }
    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        View view = null;
        ViewHoler holer = null;
        // A recycled row already carries its holder in its tag, so the view lookups run only when
        // a row is first inflated.
        if(convertView == null){
            holer = new ViewHoler();
            view = mInflater.inflate(R.layout.item_news_list_autoscroll,  null);
            holer.tvContent = view.findViewById(R.id.tv_content);
            holer.tvTitle = view.findViewById(R.id.tv_title);
            view.setTag(holer);
        }else{
            holer = (ViewHoler) convertView.getTag();
            view = convertView;
        }
        // 千万别忘了使用position % list.size()
        holer.tvTitle.setText(list.get(postition % list.size()).getTitle());
        return view;
    }
    static class ViewHoler{
        TextView tvContent;
        TextView tvTitle;
    }
    // 修改getCount方法,返回一个很大的值
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
