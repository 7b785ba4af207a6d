/*
 * Announcement model whose outer class holds no fields; each announcement is a nested Data with
 * title, publish time and publishing section, all plain strings.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 公文公告；没有接口返回它
 */
public class DocAnnounceResponse {

    public static class Data {
        private String title;
        private String publishTime;
        private String publishSection;

        public String getTitle() {
            return title;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getPublishSection() {
            return publishSection;
        }
    }
}
