/*
 * Deserialized banner list; each Data item carries the image, link and display name for one
 * banner.
 */
package com.evmevik.dataoffice1.data.model;

import java.util.List;

/**
 * 首页轮播图分页数据
 */
public class HomeBannerResponse {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String bannerImgUrl;
        private String bannerLink;
        private String name;
        /**
         * Boxed, so it is null when the field is absent.
         */
        private Byte linkType; //32：打开链接时显示标题
        private int isDeleted; //1：已删除
        /**
         * Set locally through setDrawableId to supply a fallback image; it is the only field here
         * with a setter.
         */
        private Integer drawableId; //本地默认图片，不来自接口

        public String getBannerImgUrl() {
            return bannerImgUrl;
        }

        public String getBannerLink() {
            return bannerLink;
        }

        public String getName() {
            return name;
        }

        public Byte getLinkType() {
            return linkType;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public Integer getDrawableId() {
            return drawableId;
        }

        public void setDrawableId(Integer drawableId) {
            this.drawableId = drawableId;
        }
    }
}
