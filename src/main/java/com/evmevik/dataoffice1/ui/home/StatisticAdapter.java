/*
 * Feeds a RecyclerView a fixed set of label and value text pairs built in the constructor, one
 * list_board_item row per pair. Nothing in the class changes the list after construction, so the
 * item count stays at six, and each bind copies the pair at that position into the row's title and
 * value views.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.R;

import java.util.ArrayList;
import java.util.List;

public class StatisticAdapter extends RecyclerView.Adapter<StatisticAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<StatisticData> mList;


    public StatisticAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // The ArrayList starts with room for 5 and grows when the sixth pair is added.
        mList = new ArrayList<>(5);
        mList.add(new StatisticData("居民数(人)", "565980"));
        mList.add(new StatisticData("党员数(人)", "203"));
        mList.add(new StatisticData("共治主体(人)", "99"));
        mList.add(new StatisticData("近7天活动(人)", "99"));
        mList.add(new StatisticData("近7天活动(人)", "99"));
        // The final pair is two empty strings, so the sixth row binds blank title and value text.
        mList.add(new StatisticData("", ""));


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.list_board_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.titleView.setText(mList.get(i).name);
        viewHolder.valueView.setText(mList.get(i).value);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Label and value text pair that onBindViewHolder reads through its public fields.
     */
    private static class StatisticData {
        public String name;
        public String value;

        public StatisticData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }


    /**
     * Caches the title and value text views of one row, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView valueView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.statistic_title);
            valueView = view.findViewById(R.id.statistic_value);
        }
    }
}
