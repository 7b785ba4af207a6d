/*
 * Supplies a youth banner carousel with rounded, centre-cropped image pages built from
 * HomeBannerResponse.Data items. onCreateHolder builds a NiceImageView for each page. onBindView
 * loads a local drawable or a remote URL into it through Glide, falling back to a fixed image when
 * the load fails. Taps are passed, with the page position, to the listener set through
 * setOnBannerItemClickListener.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.HomeBannerResponse;
import com.shehuan.niv.NiceImageView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter2 extends BannerAdapter<HomeBannerResponse.Data, BannerImageAdapter2.BannerViewHolder> {

    private OnBannerItemClickListener onItemClickListener;
    private Context mContext;
    public BannerImageAdapter2(Context context, List<HomeBannerResponse.Data> mDatas) {
        //设置数据
        super(mDatas);
        // Used for the Glide requests and by dp2px to reach the display density.
        mContext = context;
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
        NiceImageView imageView = new NiceImageView(parent.getContext());
        //宽高设置为match_parent
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page fills the whole banner slot, and its corners are rounded.
        imageView.setCornerRadius(10);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return new BannerViewHolder(imageView);
    }

    /**
     * Converts dp to whole pixels by the screen density, rounding half up: at density 2.75, 10 dp
     * gives 10 * 2.75 + 0.5 = 28.0, so 28 px.
     */
    public int dp2px(float dipValue) {
        float scale = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onBindView(BannerViewHolder holder, HomeBannerResponse.Data data, int position, int size) {
        // A non-null drawable id is loaded in preference to the URL; R.mipmap.home_background is
        // shown if either load fails.
        if(data.getDrawableId() != null){
            Glide.with(mContext).load(data.getDrawableId()).error(R.mipmap.home_background).into(holder.imageView);
        }else{
            Glide.with(mContext).load(data.getBannerImgUrl()).error(R.mipmap.home_background).into(holder.imageView);

        }
        // Rebinding replaces the page's click listener, so a tap reports the position from the
        // latest bind. The listener field is read only at tap time and is not null-checked, so it
        // must be set before any page is tapped.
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
    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener){
        this.onItemClickListener = onBannerItemClickListener;
    }
}
