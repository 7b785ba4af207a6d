/*
 * Pages through system messages with a TwinklingRefreshLayout: pulling down reloads page 1 and
 * replaces the list, and pulling up asks for the next page and appends it. currentPage is the only
 * shared state, and it moves only inside the response callback. finishLoading stops whichever
 * spinner the request started, on success and on failure alike. Tapping an item opens
 * WebViewActivity with the message id, title and URL.
 */
package com.evmevik.dataoffice1.ui.message;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.SysMessageRespone;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.message.adapter.MessageSysTypeAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 系统消息列表：下拉刷新、上拉加载更多，点击打开消息对应的页面并标记已读
 */
public class MessageSysTypeActivity extends BaseActivity {
    private MessageSysTypeAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The last page actually shown; it stays 1 until a load-more succeeds.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_sys_type);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageSysTypeAdapter(this);
        adapter.setMessageList(new ArrayList<>());
        // 带上messageId，打开的页面会把这条消息标记为已读
        adapter.setOnItemClickListener(item -> startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("messageId", item.getId())
                .putExtra("title", item.getTitle())
                .putExtra("webViewUrl", item.getUrl())));
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadData(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        // Load-more starts only on an explicit pull-up, not when the list reaches its bottom.
        refreshLayout.setAutoLoadMore(false);
        loadData(false);
    }

    /**
     * 每页10条；加载更多成功且有数据时页码才前进
     */
    private void loadData(boolean isMore) {
        // A refresh always asks for page 1; load-more asks for the page after the last one shown,
        // so with currentPage 2 it requests 3.
        int page = isMore ? currentPage + 1 : 1;
        Map<String, Integer> params = new HashMap<>();
        params.put("current", page);
        params.put("pageSize", 10);
        ServiceGenerator.getService(ApiService.class).getSysMessageList(params).enqueue(new Callback<ApiCommonResult<SysMessageRespone>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<SysMessageRespone>> call, Response<ApiCommonResult<SysMessageRespone>> response) {
                // A non-200 status, a missing body or a missing result gives null, which is
                // handled like a failure.
                List<SysMessageRespone.DataBean> data = response.code() == 200 && response.body() != null
                        && response.body().getResult() != null ? response.body().getResult().getData() : null;
                // A refresh accepts an empty list and clears the view. Load-more with an empty
                // list keeps currentPage, so the next pull asks for the same page again instead of
                // running past the end.
                if (data != null && (!isMore || data.size() > 0)) {
                    // page was captured when the request was built, so this records the page that
                    // this response actually loaded.
                    currentPage = page;
                    if (isMore) {
                        adapter.addMessageList(data);
                    } else {
                        adapter.setMessageList(data);
                    }
                }
                // Reached on every response path, so the spinner stops even when the data was
                // rejected.
                finishLoading(isMore);
            }

            @Override
            public void onFailure(Call<ApiCommonResult<SysMessageRespone>> call, Throwable t) {
                finishLoading(isMore);
            }
        });
    }

    private void finishLoading(boolean isMore) {
        // The call must match the gesture that started the request; ending the other one would
        // leave the real spinner running.
        if (isMore) {
            refreshLayout.finishLoadmore();
        } else {
            refreshLayout.finishRefreshing();
        }
    }
}
