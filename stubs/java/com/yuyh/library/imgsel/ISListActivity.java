/*
 * Stand-in for ImageSelector's picker list (com.yuyh.library.imgsel), a small replacement written
 * for this project: a title bar and a grid of the device's images (MediaStore, newest first), drawn
 * through the ImageLoader given to ISNav. A tap picks one image at once, or in multi-select mode
 * toggles it (up to maxNum, the badge shows its order) and 确定 returns the picks. The paths go
 * back as a String ArrayList extra named INTENT_RESULT ("result").
 */
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.ArrayList;

public class ISListActivity extends Activity {

    public static final String INTENT_RESULT = "result";
    static final String INTENT_CONFIG = "config";

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ISListConfig config;
    private TextView confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra(INTENT_CONFIG);
        if (config.statusBarColor != 0) {
            getWindow().setStatusBarColor(config.statusBarColor);
        }
        int dp = (int) getResources().getDisplayMetrics().density;

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(config.titleBgColor);
        ImageView back = new ImageView(this);
        if (config.backResId != 0) {
            back.setImageResource(config.backResId);
        }
        back.setPadding(12 * dp, 12 * dp, 12 * dp, 12 * dp);
        back.setOnClickListener(v -> finish());
        bar.addView(back, new LinearLayout.LayoutParams(48 * dp, 48 * dp));
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        confirm = new TextView(this);
        confirm.setBackgroundColor(config.btnBgColor);
        confirm.setTextColor(config.btnTextColor);
        confirm.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
        confirm.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                done();
            }
        });
        bar.addView(confirm);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(2 * dp);
        grid.setVerticalSpacing(2 * dp);
        int side = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ISListActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
                    ImageView image = new ImageView(ISListActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    TextView badge = new TextView(ISListActivity.this);
                    badge.setGravity(Gravity.CENTER);
                    badge.setTextColor(Color.WHITE);
                    badge.setBackgroundColor(0xFF1E88E5);
                    cell.addView(badge, new FrameLayout.LayoutParams(24 * dp, 24 * dp, Gravity.TOP | Gravity.END));
                }
                String path = images.get(position);
                ISNav.getInstance().displayImage(ISListActivity.this, path, (ImageView) cell.getChildAt(0));
                TextView badge = (TextView) cell.getChildAt(1);
                int order = selected.indexOf(path);
                badge.setText(String.valueOf(order + 1));
                badge.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> pick(images.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
    }

    private void pick(String path) {
        if (!config.multiSelect) {
            selected.add(path);
            done();
            return;
        }
        if (!selected.remove(path)) {
            if (selected.size() >= config.maxNum) {
                Toast.makeText(this, "最多选择" + config.maxNum + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirm.setText("确定(" + selected.size() + "/" + config.maxNum + ")");
    }

    private void done() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, selected));
        finish();
    }
}
