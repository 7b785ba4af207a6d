/*
 * Checks the message tab inside MainActivity. setUp logs in, navigates to the message destination,
 * waits until the current fragment is a MessageFragment and keeps its category list. Row 0 is
 * system messages with an unread badge; row 1 is the mailbox. Tests either change the backend's
 * message data and send the REFRESH_READED_NUM broadcast, or open a message. They then wait for
 * row 0's badge to show the expected count.
 */
package com.evmevik.dataoffice1.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;

/**
 * The message tab: categories, the system-message count and list, marking a message read.
 */
@RunWith(AppTestRunner.class)
public class MessageFragmentTest {
    private Backend backend;
    private MainActivity main;
    private RecyclerView categories;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getNavController().navigate(R.id.navigation_message);
        // The category list is looked up only once currentFragment is a MessageFragment, because
        // it lives in that fragment's view.
        TestSupport.waitUntil(() -> main.currentFragment instanceof MessageFragment);
        categories = main.currentFragment.getView().findViewById(R.id.recyclerView);
    }

    private String text(RecyclerView list, int row, int id) {
        // The row must already be bound: findViewHolderForAdapterPosition returns null for a
        // position without a laid-out holder, and this line would then throw.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private void waitBadge(String num) {
        // Passes only when row 0 is bound, its badge is visible and its text equals num, so a
        // stale or hidden count never matches.
        TestSupport.waitUntil(() -> categories.findViewHolderForAdapterPosition(0) != null
                && categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rly_num_tips).getVisibility() == View.VISIBLE
                && num.equals(text(categories, 0, R.id.tv_num_tips)));
    }

    @Test
    public void categoriesShowNewestSystemMessageCountAndOpenMail() {
        // Three unread system messages; the description and date come from the newest one.
        waitBadge("3");
        assertEquals("系统消息", text(categories, 0, R.id.tv_itemName));
        assertEquals("系统升级通知", text(categories, 0, R.id.tv_itemDesc));
        assertEquals("2023/5/6", text(categories, 0, R.id.tv_itemTime));
        assertEquals("信箱", text(categories, 1, R.id.tv_itemName));
        // The mailbox row shows no badge.
        assertEquals(View.GONE, categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rly_num_tips).getVisibility());

        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(MailListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 100 unread: the refresh broadcast brings the new count, shown as 99+
        JsonArray messages = JsonParser.parseString(backend.dataText("sysMessages")).getAsJsonArray();
        for (int i = 0; i < 97; i++) {
            // Each copy of the third message gets a fresh id so it counts separately: 3 + 97 = 100
            // unread, above the 99 the badge can show.
            JsonObject m = messages.get(2).getAsJsonObject().deepCopy();
            m.addProperty("id", "extra" + i);
            messages.add(m);
        }
        backend.putData("sysMessages", messages.toString());
        main.sendBroadcast(new Intent(MessageFragment.REFRESH_READED_NUM));
        waitBadge("99+");
        // The copies do not change which message the description shows.
        assertEquals("系统升级通知", text(categories, 0, R.id.tv_itemDesc));
    }

    @Test
    public void openingSystemMessageMarksItReadAndCountDrops() {
        waitBadge("3");
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sys = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageSysTypeActivity.class.getName(), sys.getComponent().getClassName());
        MessageSysTypeActivity sysActivity = Robolectric.buildActivity(MessageSysTypeActivity.class, sys).setup().get();
        RecyclerView list = sysActivity.findViewById(R.id.recyclerView);
        // Waits for three items and for row 1 to be bound, since row 1 is clicked below.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("系统升级通知", text(list, 0, R.id.tv_item_name));
        assertEquals("2023-05-06 09:30:00", text(list, 0, R.id.tv_order_time));
        // trim drops whitespace around the content text before comparing.
        assertEquals("系统将于周六 22:00升级，期间暂停服务。", text(list, 0, R.id.tv_content).trim());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(sysActivity).getNextStartedActivity();
        assertEquals("sm2", open.getStringExtra("messageId"));
        assertEquals("/notice/detail/sm2", open.getStringExtra("webViewUrl"));
        Robolectric.buildActivity(WebViewActivity.class, open).setup();
        // After the detail WebViewActivity for sm2 is built, the badge drops from 3 to 2 without
        // any broadcast sent by the test.
        waitBadge("2");
        // The backend records the read id under the user who opened it.
        assertTrue(backend.readIds(TestSupport.USER_ID).contains("sm2"));
        assertEquals("系统升级通知", text(categories, 0, R.id.tv_itemDesc));

        // read ids are per user
        TestSupport.loginAs(backend, "lina", "Ln654321");
        // After switching to lina the broadcast reloads the count, and her badge is back at 3.
        main.sendBroadcast(new Intent(MessageFragment.REFRESH_READED_NUM));
        waitBadge("3");
    }
}
