/*
 * Mark-as-read request body; isAllRead is a string flag, and with "0" only the listed messageIds
 * are marked for userId.
 */
package com.evmevik.dataoffice1.remote.request;

import java.util.List;

/**
 * 消息已读
 */
public class ReadMessageRequest {
    private String userId;
    private String isAllRead; //"0"：只标记messageIds
    private List<String> messageIds;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsAllRead(String isAllRead) {
        this.isAllRead = isAllRead;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }
}
