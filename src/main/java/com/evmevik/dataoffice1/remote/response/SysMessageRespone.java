/*
 * System message page: a list of messages plus the unread total. Each DataBean has an id, title,
 * HTML body, receive time and link. unreadCount is a primitive, so it reads 0 when omitted.
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.List;

/**
 * 系统消息列表
 */
public class SysMessageRespone {
    private List<DataBean> data;
    private int unreadCount; //未读消息数

    public List<DataBean> getData() {
        return data;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content; //HTML
        private String recTime;
        private String url; //消息对应的页面，相对地址或完整网址

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getRecTime() {
            return recTime;
        }

        public String getUrl() {
            return url;
        }
    }
}
