/*
 * Carries one outbox page: a list of MailSendBean, read-only through getData.
 */
package com.evmevik.dataoffice1.ui.message.entity;

import java.util.List;

/**
 * 信箱发件箱分页数据
 */
public class MailOutboxListResponse {
    private List<MailSendBean> data;

    public List<MailSendBean> getData() {
        return data;
    }
}
