/*
 * News list wrapper; each Data entry holds one article's id, image, title, date, source
 * organization and view count, with the date kept as a string.
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.List;

/**
 * 新闻列表
 */
public class NewsResponse {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String articleImg;
        private String articleTitle;
        private String articleDatetime;
        private String articleOrganization;
        /**
         * Primitive int, so an absent count reads as 0 rather than null.
         */
        private int contentHit; //阅读次数

        public String getId() {
            return id;
        }

        public String getArticleImg() {
            return articleImg;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public String getArticleDatetime() {
            return articleDatetime;
        }

        public String getArticleOrganization() {
            return articleOrganization;
        }

        public int getContentHit() {
            return contentHit;
        }
    }
}
