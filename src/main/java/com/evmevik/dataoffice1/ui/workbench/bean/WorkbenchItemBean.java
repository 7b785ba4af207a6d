/*
 * Workbench data in two parts: a flat list of common apps and a list of named groups that each
 * hold their apps. AppBean is the one item type for both parts. It carries the app's fields (id,
 * name, icon, link, link type and parameters, count) together with local screen state such as item
 * type, title, resource id and edit flags. The outer class and AllAppBean have getters only, while
 * AppBean can be fully set.
 */
package com.evmevik.dataoffice1.ui.workbench.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工作台应用数据：常用应用和全部应用分组
 */
public class WorkbenchItemBean {
    /**
     * Ordered common apps, the same element type that the drag callback reorders.
     */
    private List<AppBean> commonApp;
    /**
     * Groups, each with a name and its own app list.
     */
    private List<AllAppBean> allApp;

    public List<AppBean> getCommonApp() {
        return commonApp;
    }

    public List<AllAppBean> getAllApp() {
        return allApp;
    }

    public static class AllAppBean {
        private String groupName;
        private List<AppBean> groupApps;

        public String getGroupName() {
            return groupName;
        }

        public List<AppBean> getGroupApps() {
            return groupApps;
        }
    }

    /**
     * Implements Serializable so that lists of it can go through CollectionUtil.depCopy. No field
     * is transient, so the local screen state is copied along with the app data.
     */
    public static class AppBean implements Serializable {
        private String appId;
        private String appName;
        private String appIcon;
        private String appLink;
        private String linkType; //4：本地跳转 31：网页 32：带标题的网页
        /**
         * Kept as raw text here; any parsing happens in the code that reads it.
         */
        private String linkParam; //JSON字符串
        /**
         * Held as a String, not a number, so formatting code must parse it before using it.
         */
        private String appCount; //首页重点指标的数量
        // 以下为本地界面状态
        private int itemType; //0：分组标题 1：应用
        private String itemMainTitle;
        /**
         * Stays 0 until set, since it is a primitive.
         */
        private int resId;
        private boolean commonAppArea;
        private boolean changeEdit;
        private boolean addOrDel;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public String getAppLink() {
            return appLink;
        }

        public void setAppLink(String appLink) {
            this.appLink = appLink;
        }

        public String getLinkType() {
            return linkType;
        }

        public void setLinkType(String linkType) {
            this.linkType = linkType;
        }

        public String getLinkParam() {
            return linkParam;
        }

        public void setLinkParam(String linkParam) {
            this.linkParam = linkParam;
        }

        public String getAppCount() {
            return appCount;
        }

        public void setAppCount(String appCount) {
            this.appCount = appCount;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getItemMainTitle() {
            return itemMainTitle;
        }

        public void setItemMainTitle(String itemMainTitle) {
            this.itemMainTitle = itemMainTitle;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public boolean isCommonAppArea() {
            return commonAppArea;
        }

        public void setCommonAppArea(boolean commonAppArea) {
            this.commonAppArea = commonAppArea;
        }

        public boolean isChangeEdit() {
            return changeEdit;
        }

        public void setChangeEdit(boolean changeEdit) {
            this.changeEdit = changeEdit;
        }

        public boolean isAddOrDel() {
            return addOrDel;
        }

        public void setAddOrDel(boolean addOrDel) {
            this.addOrDel = addOrDel;
        }
    }
}
