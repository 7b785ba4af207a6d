/*
 * Write-only body for a paged ticket query: page number and size, optionally filtered by task-type
 * and status id lists; list fields left unset stay null.
 */
package com.evmevik.dataoffice1.remote.request;

import java.util.List;

/**
 * 工单列表查询
 */
public class TicketListRequest {
    private int currentPage;
    private int pageSize;
    private List<String> taskTypeIds;
    private List<String> statusIds;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTaskTypeIds(List<String> taskTypeIds) {
        this.taskTypeIds = taskTypeIds;
    }

    public void setStatusIds(List<String> statusIds) {
        this.statusIds = statusIds;
    }
}
