/*
 * Shows the sent mail as a paged list with pull-down refresh, pull-up load-more and a left-swipe
 * recall button. onCreateView wires the refresh layout, the swipe menu and row clicks, then calls
 * loadData(false) for page 1. loadData keeps currentPage matched to what the server returned and
 * fills the adapter. Menu and row clicks index rows by position in mailBeans. A recall sends the
 * mail id to the server and reports the result in a toast without changing the list.
 */
package com.evmevik.dataoffice1.ui.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.message.adapter.MailOutBoxListItemAdapter;
import com.evmevik.dataoffice1.ui.message.entity.MailOutboxListResponse;
import com.evmevik.dataoffice1.ui.message.entity.MailSendBean;
import com.evmevik.dataoffice1.util.PhoneUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MailOutboxFragment extends BaseFragment {

    /**
     * Rows that menu and row clicks index by position; page-1 loads swap in the server's list, or
     * a new empty list when page 1 comes back empty.
     */
    List<MailSendBean> mailBeans = new ArrayList<>();
    MailOutBoxListItemAdapter mailListItemAdapter;
    private SwipeMenuListView swipeMenuListView;
    TwinklingRefreshLayout refreshLayout;
    private LinearLayout empty_ll;

    /**
     * Service proxy shared by the list request and the recall request of this fragment.
     */
    ApiService apiService = ServiceGenerator.getService(ApiService.class);

    /**
     * 1-based page last asked for; raised on load-more, lowered again when that page comes back
     * empty or fails.
     */
    private int currentPage = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the inbox layout, so both tabs have the same view ids and look.
        View root = inflater.inflate(R.layout.fragment_mail_inbox, container, false);
        empty_ll = root.findViewById(R.id.empty_ll);
        swipeMenuListView = root.findViewById(R.id.swipeMenuListView);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        // Pull-down goes back to page 1, while pull-up fetches the following page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                loadData(false);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadData(true);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // A single menu item is added, so index 0 in the click listener means recall.
            @Override
            public void create(SwipeMenu menu) {
                // 创建一个撤回项按钮
                SwipeMenuItem recallItem = new SwipeMenuItem(getContext());
                // 设置撤回项按钮的背景颜色
                recallItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0, 0)));
                // 设置撤回项按钮的宽度
                recallItem.setWidth(PhoneUtil.dp2px(getContext(), 90));
                // 设置撤回项按钮的内容
                recallItem.setTitle("撤回");
                // 设置撤回项按钮标题的颜色
                recallItem.setTitleColor(getResources().getColor(R.color.white));
                // 设置撤回项按钮标题的文字显示大小
                recallItem.setTitleSize(18);
                // 把撤回项按钮加入到菜单里面
                menu.addMenuItem(recallItem);
            }
        };
        // 设置左滑滑出撤回项按钮
        swipeMenuListView.setMenuCreator(creator);
        // A left swipe slides the recall button out from the right.
        swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // 设置事件item撤回事件
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Looks up the swiped row's id by position and sends the recall request.
                        mailCallbackById(mailBeans.get(position).getId(), position);
                        break;
                }
                // Returning false lets the swipe library close the menu once the button is tapped.
                return false;
            }
        });
        // The adapter is built on mailBeans, which stays empty until the first page returns.
        mailListItemAdapter = new MailOutBoxListItemAdapter(getContext(), mailBeans);
        swipeMenuListView.setAdapter(mailListItemAdapter);
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the sent mail in the web view at the same detail path pattern as the
                // inbox; for example, id 7 gives "/letters/mail/detail/7".
                startActivity(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("webViewUrl", "/letters/mail/detail/" + mailBeans.get(position).getId()));
            }
        });
        // Loads page 1 as soon as the view exists.
        loadData(false);
        return root;
    }

    /**
     * Sends the id under the key "letterMailId". On success only a toast appears and the list is
     * not touched, so rows change only on the next load.
     */
    private void mailCallbackById(String id, int pos) {
        Map<String, Object> params = new HashMap<>();
        params.put("letterMailId", id);
        apiService.mailCallbackById(
               params
        ).enqueue(new retrofit2.Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                // Success needs HTTP 200, a body and a SUCCESS app status; anything else shows the
                // failure toast.
                if (response.code() == 200 && response.body() != null && response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                    ToastUtil.shortToast("撤回成功");
                } else {
                    ToastUtil.shortToast("撤回失败");
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                ToastUtil.shortToast("撤回失败");
            }
        });
    }

    /**
     * isMore true appends the next page, and false reloads page 1 and replaces the rows. For
     * example, with page 1 loaded, a pull-up sends current=2, pageSize=10.
     */
    private void loadData(final boolean isMore) {
        if (isMore) {
            currentPage++;
        } else {
            currentPage = 1;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("current", currentPage);
        params.put("pageSize", 10);
        apiService.getMailOutboxList(params).enqueue(new retrofit2.Callback<ApiCommonResult<MailOutboxListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<MailOutboxListResponse>> call, Response<ApiCommonResult<MailOutboxListResponse>> response) {
                // Taken only for HTTP 200 with a non-null, non-empty data list; every other reply
                // goes to the else branch.
                if (response.code() == 200 && response.body() != null && response.body().getResult() != null && response.body().getResult().getData() != null && response.body().getResult().getData().size() > 0) {
                    if (isMore) {
                        if (response.body().getResult().getData().size() == 0) {
                            currentPage--;
                        } else {
                            // Appends the new page below the rows already loaded.
                            mailListItemAdapter.addList(response.body().getResult().getData());
                        }
                    } else {
                        // mailBeans follows the new page so positions from clicks match the rows
                        // shown.
                        mailBeans = response.body().getResult().getData();
                        mailListItemAdapter.setList(response.body().getResult().getData());
                    }
                    if (response.body().getResult().getData().size() > 0) {
                        // Rows came back, so the empty placeholder is hidden.
                        empty_ll.setVisibility(View.GONE);
                    } else {
                        empty_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Only load-more can get here with currentPage above 1, since a refresh resets
                    // it. For example, an empty page 2 drops it back to 1 and keeps the rows
                    // shown.
                    if (currentPage > 1) {
                        // the empty page is asked again by the next pull
                        currentPage--;
                        empty_ll.setVisibility(View.GONE);
                    } else {
                        // An empty or failed first page clears the rows and shows the placeholder.
                        mailBeans = new ArrayList<>();
                        mailListItemAdapter.setList(mailBeans);
                        empty_ll.setVisibility(View.VISIBLE);
                    }
                }
                // Ends the spinner that matches the kind of request that was made.
                if (isMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<MailOutboxListResponse>> call, Throwable t) {

                // A network failure shows no toast and only stops the spinner. The list and empty
                // view stay as they were, and a failed load-more page is asked again by the next pull.
                if (isMore) {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }

    /**
     * Consumes no key events; it always returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Used by the activity when the user switches tabs; the null check covers a call made before
     * the view exists.
     */
    public void closeSwipeMenu(){
        if (swipeMenuListView != null){
            swipeMenuListView.smoothCloseMenu();
        }
    }
}
