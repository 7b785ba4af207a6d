/*
 * Shows the received mail as a paged list with pull-down refresh, pull-up load-more and a
 * left-swipe delete button. onCreateView wires the refresh layout, the swipe menu and row clicks,
 * then calls loadData(false) to fetch page 1. loadData keeps currentPage in step with what the
 * server returned and fills the adapter. Menu and row clicks look rows up by position in
 * mailBeans. A delete goes to the server first, and the row is removed locally only after a
 * success status comes back.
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
import com.evmevik.dataoffice1.ui.message.adapter.MailInboxListItemAdapter;
import com.evmevik.dataoffice1.ui.message.entity.MailInboxListResponse;
import com.evmevik.dataoffice1.ui.message.entity.MailReceiveBean;
import com.evmevik.dataoffice1.util.PhoneUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MailInboxFragment extends BaseFragment {

    /**
     * Rows that menu and row clicks index by position; page-1 loads replace it with the server's
     * list, or with a new empty list when page 1 comes back empty.
     */
    List<MailReceiveBean> mailBeans = new ArrayList<>();
    MailInboxListItemAdapter mailListItemAdapter;
    private SwipeMenuListView swipeMenuListView;
    TwinklingRefreshLayout refreshLayout;
    private LinearLayout empty_ll;

    /**
     * One service proxy per fragment instance, used by both the list and the delete requests.
     */
    ApiService apiService = ServiceGenerator.getService(ApiService.class);

    /**
     * 1-based number of the page last requested; loadData raises it for load-more and lowers it
     * again when that page comes back empty or fails.
     */
    private int currentPage = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mail_inbox, container, false);
        // Views are kept in fields because loadData's callbacks update them after the request
        // returns.
        empty_ll = root.findViewById(R.id.empty_ll);
        swipeMenuListView = root.findViewById(R.id.swipeMenuListView);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        // Pull-down restarts at page 1, while pull-up asks for the page after currentPage.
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
        // More pages load only on an explicit pull-up, not on reaching the end of the list.
        refreshLayout.setAutoLoadMore(false);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // The menu gets exactly one item, so index 0 in the click listener below is the delete
            // button.
            @Override
            public void create(SwipeMenu menu) {
                // 创建一个删除项按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // 设置删除项按钮的背景颜色
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0, 0)));
                // 设置删除项按钮的宽度
                deleteItem.setWidth(PhoneUtil.dp2px(getContext(), 90));
                // 设置删除项按钮的内容
                deleteItem.setTitle("删除");
                // 设置删除项按钮标题的颜色
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                // 设置删除项按钮标题的文字显示大小
                deleteItem.setTitleSize(18);
                // 把删除项按钮加入到菜单里面
                menu.addMenuItem(deleteItem);
            }
        };
        // 设置左滑滑出删除项按钮
        swipeMenuListView.setMenuCreator(creator);
        // A left swipe slides the menu out from the row's right edge.
        swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // 设置事件item删除事件
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The position goes along with the id so the success callback knows which
                        // row to remove.
                        mailDeleteByIds(mailBeans.get(position).getId(), position);
                        break;
                }
                // Returning false lets the swipe library close the menu after the click.
                return false;
            }
        });
        // The adapter starts from mailBeans, which is empty until the first page arrives.
        mailListItemAdapter = new MailInboxListItemAdapter(getContext(), mailBeans);
        swipeMenuListView.setAdapter(mailListItemAdapter);
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail page opens in the web view at a path built from the row id; for
                // example, id 42 gives "/letters/mail/detail/42".
                startActivity(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("webViewUrl", "/letters/mail/detail/" + mailBeans.get(position).getId()));
            }
        });
        // First load when the view is built, so the list fills without a pull.
        loadData(false);
        return root;
    }

    /**
     * Deletes one mail through the list-based endpoint by wrapping its id in a one-element list.
     */
    private void mailDeleteByIds(String id, int pos) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        apiService.mailDeleteByIds(
                ids
        ).enqueue(new retrofit2.Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                // Success needs HTTP 200, a body and an app status equal to SUCCESS; any other
                // outcome, including 200 with another status, only shows the failure toast and
                // leaves the list alone.
                if (response.code() == 200 && response.body() != null && response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()) {
                    ToastUtil.shortToast("删除成功");
                    // The row is removed only after the server confirms, using the index taken
                    // when the swipe button was pressed.
                    mailBeans.remove(pos);
                    mailListItemAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.shortToast("删除失败");
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                ToastUtil.shortToast("删除失败");
            }
        });
    }

    /**
     * isMore true appends the next page, and false reloads page 1 and replaces the rows. For
     * example, if two pages are loaded, a pull-up sets currentPage to 3 and requests current=3,
     * pageSize=10.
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
        apiService.getMailInboxList(params).enqueue(new retrofit2.Callback<ApiCommonResult<MailInboxListResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<MailInboxListResponse>> call, Response<ApiCommonResult<MailInboxListResponse>> response) {
                // This branch runs only for HTTP 200 with a non-null, non-empty data list; a null
                // result, an empty page or an error status goes to the else branch.
                if (response.code() == 200 && response.body() != null && response.body().getResult() != null && response.body().getResult().getData() != null && response.body().getResult().getData().size() > 0) {
                    if (isMore) {
                        if (response.body().getResult().getData().size() == 0) {
                            currentPage--;
                        } else {
                            // The load-more page is appended after the rows already shown.
                            mailListItemAdapter.addList(response.body().getResult().getData());
                        }
                    } else {
                        // mailBeans is pointed at the new page so click positions index the rows
                        // now shown.
                        mailBeans = response.body().getResult().getData();
                        mailListItemAdapter.setList(response.body().getResult().getData());
                    }
                    if (response.body().getResult().getData().size() > 0) {
                        // Rows arrived, so the empty placeholder is hidden.
                        empty_ll.setVisibility(View.GONE);
                    } else {
                        empty_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    // currentPage is above 1 only on load-more, because a refresh resets it to 1.
                    // For example, an empty page 3 drops it back to 2 and keeps the rows already
                    // loaded.
                    if (currentPage > 1) {
                        // the empty page is asked again by the next pull
                        currentPage--;
                        empty_ll.setVisibility(View.GONE);
                    } else {
                        // An empty or failed page 1 clears the list and shows the placeholder.
                        mailBeans = new ArrayList<>();
                        mailListItemAdapter.setList(mailBeans);
                        empty_ll.setVisibility(View.VISIBLE);
                    }
                }
                // Stops whichever spinner started this request, on both the success and the empty
                // path.
                if (isMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<MailInboxListResponse>> call, Throwable t) {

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
     * Handles no key events and always reports them as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Called by the hosting activity on a tab switch; the null check covers a call made before
     * onCreateView has run.
     */
    public void closeSwipeMenu(){
        if (swipeMenuListView != null){
            swipeMenuListView.smoothCloseMenu();
        }
    }
}
