/*
 * Ticket list result exposing only the boxed total, which is null when absent; nested Data
 * describes one ticket or task.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 工单/任务列表
 */
public class TicketListResponse {
    private Long total;

    public Long getTotal() {
        return total;
    }

    public static class Data {
        private String title;
        /**
         * For example, level 2 is ordinary, 3 or 4 is important, and 5 is urgent.
         */
        private int level; //<=2 普通，<=4 重要，其他 紧急
        private String eventTypeCode; //B开头为任务

        public String getTitle() {
            return title;
        }

        public int getLevel() {
            return level;
        }

        public String getEventTypeCode() {
            return eventTypeCode;
        }
    }
}
