/*
 * Holds one notice's detail: title, content, its noticeId and mucId, gridName, createName, a list
 * of annex URLs and a gmtCreate string. Every getter returns the stored value unchanged, so unlike
 * the case-detail class nothing here is replaced by a placeholder, and unset fields read as null.
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.List;

/**
 * @description 通知公告详情
 */
public class NoticeInfoResp {
    private String title;
    private String content;
    private String noticeId;
    private String mucId;
    private String gridName;
    private String createName;
    /**
     * Starts as null, not an empty list, so callers must check for null before iterating; the
     * setter keeps the caller's list rather than a copy.
     */
    private List<String> annexUrl;
    private String gmtCreate;



    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getGridName() {
        return gridName;
    }

    public void setGridName(String gridName) {
        this.gridName = gridName;
    }



    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getMucId() {
        return mucId;
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getAnnexUrl() {
        return annexUrl;
    }

    public void setAnnexUrl(List<String> annexUrl) {
        this.annexUrl = annexUrl;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
