/*
 * Carries one inbox page: a list of MailReceiveBean, read-only through getData.
 */
package com.evmevik.dataoffice1.ui.message.entity;

import java.util.List;

/**
 * 信箱收件箱分页数据
 */
public class MailInboxListResponse {
    private List<MailReceiveBean> data;

    public List<MailReceiveBean> getData() {
        return data;
    }
}
