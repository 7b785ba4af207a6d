/*
 * Carries ticket statistics from a remote response: three rates, the timeout and in-time counts,
 * and a per-type tally map, all held as strings behind plain accessors with nothing computed here.
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.HashMap;

/**
 * Rates and counts are strings, so percentage formatting and numeric comparison are left to the
 * caller, and a missing value stays null rather than 0.
 */
public class TicketStatisticsResponse {

    /**
     * 反应率
     */
    private String reactionRate;

    /**
     * 解决率
     */
    private String resolveRate;

    /**
     * 满意率
     */
    private String satisfyRate;

    /**
     * 超时数量
     */
    private String timeOutCount;

    /**
     * 及时数量
     */
    private String inTimeCount;

    public String getReactionRate() {
        return reactionRate;
    }

    public void setReactionRate(String reactionRate) {
        this.reactionRate = reactionRate;
    }

    public String getResolveRate() {
        return resolveRate;
    }

    public void setResolveRate(String resolveRate) {
        this.resolveRate = resolveRate;
    }

    public String getSatisfyRate() {
        return satisfyRate;
    }

    public void setSatisfyRate(String satisfyRate) {
        this.satisfyRate = satisfyRate;
    }

    public String getTimeOutCount() {
        return timeOutCount;
    }

    public void setTimeOutCount(String timeOutCount) {
        this.timeOutCount = timeOutCount;
    }

    public String getInTimeCount() {
        return inTimeCount;
    }

    public void setInTimeCount(String inTimeCount) {
        this.inTimeCount = inTimeCount;
    }


    /**
     * 工单类型统计
     */

    private HashMap<String, String> ticketTypeCount;

    /**
     * The parameter is typed as HashMap rather than Map, so callers must pass a HashMap; it is
     * stored by reference, and its counts are strings.
     */
    public void setTicketTypeCount(HashMap<String, String> ticketTypeCount) {
        this.ticketTypeCount = ticketTypeCount;
    }

    public HashMap<String, String> getTicketTypeCount() {
        return ticketTypeCount;
    }
}
