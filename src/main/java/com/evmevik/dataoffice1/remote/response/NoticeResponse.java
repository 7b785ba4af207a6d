/*
 * Notice list wrapper; each Data entry carries only a notice id and title, both strings that are
 * null when absent.
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.List;

/**
 * 通知公告列表
 */
public class NoticeResponse {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
