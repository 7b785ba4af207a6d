/*
 * Hosts the inbox and outbox fragments as pages of a two-page pager, switched by tapping the two
 * tab labels. Each label click colors itself red and the other label black, moves the pager, and
 * closes any open swipe menu on the page being left. A back view closes the screen, and a write
 * view opens the compose page in the web view. The offscreen limit keeps both fragments alive, so
 * each one loads its own first page once its view is created.
 */
package com.evmevik.dataoffice1.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.util.NoScrollViewPager;
import com.evmevik.dataoffice1.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MailListActivity extends BaseActivity {
    TextView inbox_tv, outbox_tv;
    NoScrollViewPager mViewPager;
    /**
     * Both fragments are kept in fields so each tab's click can close the other page's swipe menu.
     */
    MailInboxFragment mailInboxFragment;
    MailOutboxFragment mailOutboxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorDF3425));
        initView();
    }

    private void initView() {
        findViewById(R.id.v_backClick).setOnClickListener(v -> finish());

        // The compose screen is a web page opened at a relative path.
        findViewById(R.id.v_write).setOnClickListener(v -> {
            startActivity(new Intent(MailListActivity.this, WebViewActivity.class)
                    .putExtra("webViewUrl", "/letters/mail/create"));
        });

        inbox_tv = findViewById(R.id.inbox_tv);
        inbox_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inbox_tv.setTextColor(getResources().getColor(R.color.red));
                outbox_tv.setTextColor(getResources().getColor(R.color.black));
                // Page 0 is the inbox, matching its place in the fragments list below.
                mViewPager.setCurrentItem(0, true);
                // Closes the outbox row menu so it is not still open when the user comes back to
                // that tab.
                mailOutboxFragment.closeSwipeMenu();
            }
        });
        outbox_tv = findViewById(R.id.outbox_tv);
        outbox_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inbox_tv.setTextColor(getResources().getColor(R.color.black));
                outbox_tv.setTextColor(getResources().getColor(R.color.red));
                mViewPager.setCurrentItem(1, true);
                // Closes the inbox row menu on leaving that tab.
                mailInboxFragment.closeSwipeMenu();
            }
        });

        // List order fixes the page indexes: the inbox is page 0 and the outbox page 1, which the
        // tab clicks rely on.
        List<Fragment> fragments = new ArrayList<>();
        mailInboxFragment = new MailInboxFragment();
        mailOutboxFragment = new MailOutboxFragment();
        fragments.add(mailInboxFragment);
        fragments.add(mailOutboxFragment);
        mViewPager = this.findViewById(R.id.viewpager);
        // 2 - 1 = 1 keeps the other page alive, so neither fragment loses its loaded rows or page
        // counter when hidden.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * Serves the pages from the fixed fragment list; the pager asks getItem only for a page whose
     * fragment is not already held by the fragment manager.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mfragmentList;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.mfragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return mfragmentList == null ? null : mfragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mfragmentList == null ? null : mfragmentList.size();
        }
    }

}
