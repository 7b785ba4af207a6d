/*
 * Shows a two-row message hub: a system-messages row whose unread count, latest title and time
 * come from the server, and a fixed mailbox row. sysBean is one object kept for the fragment's
 * whole life, so loadSysMessage updates it in place and only needs notifyDataSetChanged. The
 * refresh broadcast is registered when the view is created and unregistered when it is destroyed,
 * and each broadcast reloads the system row. Tapping a row opens the mailbox or the system message
 * list according to its type.
 */
package com.evmevik.dataoffice1.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.SysMessageRespone;
import com.evmevik.dataoffice1.ui.BaseFragment;
import com.evmevik.dataoffice1.ui.message.adapter.MessageAdapter;
import com.evmevik.dataoffice1.ui.message.entity.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息页：系统消息（未读数、最新一条的标题和时间）和信箱两个分类
 */
public class MessageFragment extends BaseFragment {
    /**
     * 消息已读后发出的广播，收到后刷新未读数
     */
    public static final String REFRESH_READED_NUM = "com.evmevik.dataoffice1.REFRESH_READED_NUM";
    /**
     * Row type keys. The click handler sends only TYPE_MAIL to the mailbox and every other type to
     * the system list.
     */
    private static final String TYPE_SYS = "sys";
    private static final String TYPE_MAIL = "mail";

    private MessageAdapter messageAdapter;
    /**
     * Built once per fragment instance and reused when the view is recreated, so the last loaded
     * values show until the next load finishes.
     */
    private final MessageBean sysBean = createBean(TYPE_SYS, R.mipmap.message_sys_logo, "系统消息", "暂无消息");
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSysMessage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new MessageAdapter(getContext());
        // The row type alone picks the screen; no row data is passed on.
        messageAdapter.setOnItemClickListener(item -> startActivity(new Intent(getActivity(),
                TYPE_MAIL.equals(item.type) ? MailListActivity.class : MessageSysTypeActivity.class)));
        List<MessageBean> list = new ArrayList<>();
        list.add(sysBean);
        list.add(createBean(TYPE_MAIL, R.mipmap.message_mail_logo, "信箱", "收件箱、发件箱"));
        messageAdapter.setMessageList(list);
        recyclerView.setAdapter(messageAdapter);
        // NOT_EXPORTED limits delivery to broadcasts from this app. Registering on the activity
        // pairs with unregisterReceiver in onDestroyView, so each view lifetime holds exactly one
        // registration.
        ContextCompat.registerReceiver(requireActivity(), refreshReceiver,
                new IntentFilter(REFRESH_READED_NUM), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on every view creation, not just the first, so returning to the tab refreshes the
        // row.
        loadSysMessage();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireActivity().unregisterReceiver(refreshReceiver);
    }

    private static MessageBean createBean(String type, int logoResId, String name, String desc) {
        MessageBean bean = new MessageBean();
        bean.type = type;
        bean.logoResId = logoResId;
        bean.name = name;
        bean.desc = desc;
        bean.time = ""; // 无时间时不显示
        bean.isTopLevel = true;
        return bean;
    }

    /**
     * 取第一页的一条系统消息：未读数和最新一条的标题、时间
     */
    private void loadSysMessage() {
        Map<String, Integer> params = new HashMap<>();
        // Page 1 with pageSize 1 keeps the list to the single newest entry, which is all the row
        // shows.
        params.put("current", 1);
        params.put("pageSize", 1);
        ServiceGenerator.getService(ApiService.class).getSysMessageList(params).enqueue(new Callback<ApiCommonResult<SysMessageRespone>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<SysMessageRespone>> call, Response<ApiCommonResult<SysMessageRespone>> response) {
                // A non-200 status or a missing body or result leaves the row unchanged, and
                // onFailure ignores errors the same way.
                if (response.code() == 200 && response.body() != null && response.body().getResult() != null) {
                    SysMessageRespone result = response.body().getResult();
                    sysBean.num = String.valueOf(result.getUnreadCount());
                    // An empty list still updates the count but keeps the previous title and time,
                    // or the defaults set by createBean.
                    if (result.getData() != null && result.getData().size() > 0) {
                        sysBean.desc = result.getData().get(0).getTitle();
                        sysBean.time = result.getData().get(0).getRecTime();
                    }
                    // The adapter's list holds this same sysBean object, so a redraw is enough to
                    // show the new values.
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<SysMessageRespone>> call, Throwable t) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
