/*
 * Feeds a youth banner carousel with full-size image pages built from HomeBannerResponse.Data
 * items. onCreateHolder makes a bare ImageView per page. onBindView loads either a local drawable
 * or a remote URL into that view through Glide. Taps are forwarded with the page position to the
 * listener given to setOnBannerItemClickListener.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.HomeBannerResponse;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<HomeBannerResponse.Data, BannerImageAdapter.BannerViewHolder> {

    private OnBannerItemClickListener onItemClickListener;
    /**
     * Used for every Glide request in onBindView, so image loads are tied to this context.
     */
    private Context mContext;
    public BannerImageAdapter(Context context, List<HomeBannerResponse.Data> mDatas) {
        //设置数据
        super(mDatas);
        this.mContext = context;
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view is created in code rather than inflated, so these match_parent params and the
        // centre crop are its whole layout.
        ImageView imageView = new ImageView(parent.getContext());
        //宽高设置为match_parent
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, HomeBannerResponse.Data data, int position, int size) {
        // A non-null drawable id wins over the URL; either way, a failed load shows
        // R.mipmap.home_background in its place.
        if(data.getDrawableId() != null){
            Glide.with(mContext).load(data.getDrawableId()).error(R.mipmap.home_background).into(holder.imageView);
        }else{
            Glide.with(mContext).load(data.getBannerImgUrl()).error(R.mipmap.home_background).into(holder.imageView);

        }
        // Each bind attaches a new listener, replacing the one from the page's previous binding,
        // so a tap reports the position of the latest bind. The listener field is read at tap time
        // with no null check, so it must be set before the first tap.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(holder.imageView, position);
            }
        });
    }

    public interface OnBannerItemClickListener {
        void onClick(View view, int position);
    }
    /**
     * Pages bound earlier read the field only when tapped, so they pick up a listener set here at
     * any later time.
     */
    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener){
        this.onItemClickListener = onBannerItemClickListener;
    }
}
