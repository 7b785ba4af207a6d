/*
 * Holds one page of petition daily reports from a remote response. It has the paging counters and
 * a list of Data entries, and each entry may carry a list of RelatedCases. Every member is a plain
 * field with a getter and setter, and nothing is computed or checked. Unset ints read 0 and unset
 * references read null. Data and RelatedCases are non-static inner classes, so creating one in
 * code needs an enclosing response instance, as in response.new Data().
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.List;

/**
 * currentPage, pageSize and total are stored independently of each other and of data, so nothing
 * here ensures that data.size() fits within pageSize or agrees with total.
 */
public class PetitionDailyReportResponse {

    /**
     * 当前页码
     */
    private int currentPage;
    /**
     * 信访日报
     */
    private List<Data> data;

    /**
     * 每页条数
     */
    private int pageSize;
    /**
     * 总条数
     */
    private int total;

    /**
     * Any int is accepted here, including 0 or negative values, and nothing in this class says
     * whether pages count from 0 or from 1.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }


    /**
     * Stores the caller's list reference itself, not a copy, so later edits to that list show
     * through getData; a null list is kept and returned as null.
     */
    public void setData(List<Data> data) {
      this.data = data;
    }
    public List<Data> getData() {
        return data;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize(){
        return pageSize;
    }

    /**
     * total is kept apart from data.size(), which covers only the entries on this page.
     */
    public void setTotal(int total) {
       this.total = total;
    }

    public int getTotal() {
        return total;
    }

    /**
     * One daily report entry; as an inner class it carries a hidden reference to the response that
     * created it.
     */
    public class Data{

        /**
         * 信访日报id
         */
        private String id;
        /**
         * 租户id
         */
        private int tenantId;
        /**
         * 日报编号
         */
        private String dailyNo;
        /**
         * 日报日期
         */
        private String dailyTime;

        /**
         * Leader identifiers are a list while reporterLeaderName is a single string; the
         * department fields below follow the same split, and nothing here keeps ids and names in
         * step.
         */
        private List<String> reporterLeader;

        private String reporterLeaderName;

        private List<String> reporterDeptId;

        private String reporterDeptName;

        /**
         * Linked cases for this report; this stays null until set, so code that iterates it has to
         * check for null first.
         */
        private List<RelatedCases> relatedCases;

        /**
         * Statuses are free-form strings; this class defines and enforces no allowed values.
         */
        private String readStatus;

        private String instructionsStatus;

        /**
         * Dates and times in this class (dailyTime, instructionsTime, gmtCreate) are plain strings
         * with no parsing, so their format is whatever the sender supplies.
         */
        private String instructionsTime;

        /**
         * Report text is split by administrative level (Beijing, province, city and area), and
         * each level is set on its own.
         */
        private String beijingReportContent;

        private String provinceReportContent;

        private String cityReportContent;

        private String areaReportContent;
        /**
         * 跨级走访
         */
        private String skipLevelVisits;

        /**
         * Visit figures are held as strings, not numbers, so any arithmetic on them needs parsing
         * by the caller.
         */
        private String countyVisits;
        /**
         * 网上信访数据
         */
        private String onlinePetition;

        private String gmtCreate;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setTenantId(int tenantId) {
            this.tenantId = tenantId;
        }

        public int getTenantId() {
            return tenantId;
        }

        public void setDailyNo(String dailyNo) {
            this.dailyNo = dailyNo;
        }

        public String getDailyNo() {
            return dailyNo;
        }

        public void setDailyTime(String dailyTime) {
            this.dailyTime = dailyTime;
        }

        public String getDailyTime() {
            return dailyTime;
        }

        /**
         * Like the other list setters, this keeps the given reference rather than a copy.
         */
        public void setReporterLeader(List<String> reporterLeader) {
            this.reporterLeader = reporterLeader;
        }

        public List<String> getReporterLeader() {
            return reporterLeader;
        }

        public void setReporterLeaderName(String reporterLeaderName) {
            this.reporterLeaderName = reporterLeaderName;
        }

        public String getReporterLeaderName() {
            return reporterLeaderName;
        }

        public void setReporterDeptId(List<String> reporterDeptId) {
            this.reporterDeptId = reporterDeptId;
        }

        public List<String> getReporterDeptId() {
            return reporterDeptId;
        }

        public void setReporterDeptName(String reporterDeptName) {
            this.reporterDeptName = reporterDeptName;
        }

        public String getReporterDeptName() {
            return reporterDeptName;
        }

        public void setRelatedCases(List<RelatedCases> relatedCases) {
            this.relatedCases = relatedCases;
        }

        public List<RelatedCases> getRelatedCases() {
            return relatedCases;
        }

        public void setReadStatus(String readStatus) {
            this.readStatus = readStatus;
        }

        public String getReadStatus() {
            return readStatus;
        }

        public void setInstructionsStatus(String instructionsStatus) {
            this.instructionsStatus = instructionsStatus;
        }

        public String getInstructionsStatus() {
            return instructionsStatus;
        }

        public void setInstructionsTime(String instructionsTime) {
            this.instructionsTime = instructionsTime;
        }

        public String getInstructionsTime() {
            return instructionsTime;
        }

        public void setBeijingReportContent(String beijingReportContent) {
            this.beijingReportContent = beijingReportContent;
        }

        public String getBeijingReportContent() {
            return beijingReportContent;
        }

        public void setProvinceReportContent(String provinceReportContent) {
            this.provinceReportContent = provinceReportContent;
        }

        public String getProvinceReportContent() {
            return provinceReportContent;
        }

        public void setCityReportContent(String cityReportContent) {
            this.cityReportContent = cityReportContent;
        }

        public String getCityReportContent() {
            return cityReportContent;
        }

        public void setAreaReportContent(String areaReportContent) {
            this.areaReportContent = areaReportContent;
        }

        public String getAreaReportContent() {
            return areaReportContent;
        }

        public void setSkipLevelVisits(String skipLevelVisits) {
            this.skipLevelVisits = skipLevelVisits;
        }

        public String getSkipLevelVisits() {
            return skipLevelVisits;
        }

        public void setCountyVisits(String countyVisits) {
            this.countyVisits = countyVisits;
        }

        public String getCountyVisits() {
            return countyVisits;
        }

        public void setOnlinePetition(String onlinePetition) {
            this.onlinePetition = onlinePetition;
        }

        public String getOnlinePetition() {
            return onlinePetition;
        }

        public void setGmtCreate(String gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }
    }

    /**
     * Minimal reference to a linked case, used as the element type of Data.relatedCases; it is an
     * inner class of the response itself, not of Data, so it too needs a response instance to be
     * created in code.
     */
    public class RelatedCases{
        private String caseId;

        private String keyNumber;

        private String title;

        public void setCaseId(String caseId) {
            this.caseId = caseId;
        }

        public String getCaseId() {
            return caseId;
        }

        public void setKeyNumber(String keyNumber) {
            this.keyNumber = keyNumber;
        }

        public String getKeyNumber() {
            return keyNumber;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
