/*
 * Drives a ListView of notices that scrolls one row further each time this task runs. run executes
 * on the timer's thread and only posts the next row index to a Handler, which scrolls the ListView
 * on the thread that built this object. The constructor also sets an AutoScrollAdapter over the
 * notice list and a click listener that opens the notice's detail page in WebViewActivity.
 */
package com.evmevik.dataoffice1.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmevik.dataoffice1.remote.response.NoticeResponse;
import com.evmevik.dataoffice1.ui.WebViewActivity;

import java.util.List;
import java.util.TimerTask;

public class TimeTaskScroll extends TimerTask {
    private final Handler handler;

    /**
     * Index of the next row to scroll to; it starts at 0 and only ever increases.
     */
    private int pos = 0;
    private ListView listView;

    public TimeTaskScroll(final Context context,
                          ListView listView, final List<NoticeResponse.Data> list) {
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread with a Looper, normally the main thread, where the
        // ListView may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int i = (int) msg.obj;

                // Scrolls smoothly over 800 ms to put row i at the top. After 900 ms, when that
                // scroll has had time to end, setSelection jumps to row i so the list sits exactly
                // on it.
                TimeTaskScroll.this.listView.smoothScrollToPositionFromTop(i,
                        0, 800);
                TimeTaskScroll.this.listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        TimeTaskScroll.this.listView.setSelection(i);
                    }
                }, 900);
            }
        };
        this.listView = listView;
        listView.setAdapter(new AutoScrollAdapter(context, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is reduced modulo the notice count, so any row maps onto a
                // notice; with 3 notices, row 7 opens notice 1.
                position = position % list.size();
                // A null entry or an entry with an empty id opens nothing; otherwise the id is
                // appended to the detail path, which is passed as the webViewUrl extra.
                if (list.get(position) != null && !TextUtils.isEmpty(list.get(position).getId())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webViewUrl", "/announce/announcedetail?id=" + list.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void run() {
        // obtainMessage takes a pooled Message tied to this handler. The current index is sent,
        // then pos moves on, so the next run scrolls one row further.
        Message msg = handler.obtainMessage();
        msg.obj = pos;
        pos++;
        handler.sendMessage(msg);
    }
}
