/*
 * Shows app shortcuts in a RecyclerView grid, each cell an icon loaded by Glide above the app
 * name, and opens the app's link on tap. setAppList supplies the list that the other methods read
 * by position, so it must be called before the adapter is attached. The click handler picks a
 * destination from the item's link type.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;
import com.evmevik.dataoffice1.util.jump.JumpManager;

import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.ViewHolder> {

    private Context mContext;

    private LayoutInflater mLayoutInflater;


    /**
     * Holds the caller's own reference. setAppList does not notify observers, so a grid already on
     * screen redraws only after the caller makes a notify call.
     */
    private List<WorkbenchItemBean.AppBean> mList;

    public AppGridAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setAppList(List<WorkbenchItemBean.AppBean> appList) {
        this.mList = appList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.app_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String linkType = mList.get(position).getLinkType();
                String appLink = mList.get(position).getAppLink();
                String appName = mList.get(position).getAppName();
                // Link type 4 goes through JumpManager with the link and its parameter. Type 31
                // opens the web view with the URL only, and 32 also passes the app name as its
                // title. Any other link type, null included, makes the tap do nothing, since
                // TextUtils.equals handles null.
                if(TextUtils.equals(linkType,"4")){
                    String appLinkParam = mList.get(position).getLinkParam();
                    JumpManager.getInstance().jumpTo(mContext, appLink, appLinkParam, null);
                }else if(TextUtils.equals(linkType,"31")){
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("webViewUrl", appLink);
                    mContext.startActivity(intent);
                }else if(TextUtils.equals(linkType,"32")){
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("webViewUrl", appLink);
                    intent.putExtra("title", appName);
                    mContext.startActivity(intent);
                }

            }
        });
        holder.titleView.setText(mList.get(position).getAppName());
        Glide.with(mContext).load(mList.get(position).getAppIcon()).into(holder.iconView);

    }

    @Override
    public int getItemCount() {
        // Reads mList directly, so setAppList must have run before the RecyclerView asks for the
        // count.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.app_name);
            iconView = itemView.findViewById(R.id.app_icon);
        }
    }

    private static class StatisticData {

        public String name;
        public String value;

        public StatisticData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
