package com.evmevik.dataoffice1.remote.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a summary of four groups of cases: repeated matters, matters assigned by city leaders,
 * matters assigned by county leaders and supervised items. Each group has a resolved count, an
 * unresolved count, a rate string and a list of rows, and each group's rows use their own static
 * nested class. The counts, rate and list of a group are set independently; nothing here derives
 * the rate from the counts or checks that the counts match the list size. Among the nested row
 * getters, only getCaseNo replaces null or empty with "暂无", and only in the row types that have a
 * caseNo.
 */
public class ActionListResponse {
    //重复事项解决数
    private int repetitiveMattersResolved;
    //重复事项未解决数
    private int repetitiveMattersUnresolved;
    //重复事项解决率
    private String repetitiveMattersResolutionRate;
    //重复事项列表
    private List<RepetitiveMattersList> repetitiveMattersList = new ArrayList<>();
    //市级领导交办事项解决数
    private int cityLeaderResolved;
    //市级领导交办事项未解决数
    private int cityLeaderUnresolved;
    //市级领导交办事项解决率
    private String cityLeaderResolutionRate;
    //市级领导交办事项列表
    private List<CityLeaderList> cityLeaderList = new ArrayList<>();
    //县级领导交办事项解决数
    private int countyLeaderResolved;
    //县级领导交办事项未解决数
    private int countyLeaderUnresolved;
    //县级领导交办事项解决率
    private String countyLeaderResolutionRate;
    //县级领导交办事项列表
    private List<CountyLeaderList> countyLeaderList = new ArrayList<>();
    //督办件事项解决数
    private int supervisionHandlingResolved;
    //督办件事项未解决数
    private int supervisionHandlingUnresolved;
    //督办件事项解决率
    private String supervisionHandlingResolutionRate;
    //督办件事项列表
    private List<SupervisionHandlingList> supervisionHandlingList = new ArrayList<>();

    /**
     * Row of the repeated-matters list: case id and number, county leader, responsible unit, the
     * letter writer's name, address, phone and ID card, appeal, description, isDefuse and
     * respType. A static nested class, so rows can be created without an outer response; apart
     * from getCaseNo every getter returns the stored value, null included.
     */
    public static class RepetitiveMattersList {
        //id
        private String id;
        //案件编号
        private String caseNo;
        //县委领导
        private String countyLeaders;
        //责任单位
        private String responsibilityUnit;
        //上访人
        private String letterPerson;
        //上访人地址
        private String letterPersonAddress;

        //主要诉求
        private String mainAppeal;
        //事件描述
        private String description;
        //是否有矛盾纠纷
        private int isDefuse;

        //上访人联系方式
        private String letterPersonPhone;
        //上访人身份证
        private String letterPersonIdCard;

        /**
         * respType has no field comment and this class neither reads nor checks it; the getter
         * returns whatever was set, or null.
         */
        private String respType;

        /**
         * Returns null when unset; unlike ActionCaseDetail, no placeholder is substituted, so a
         * view showing it must handle null itself.
         */
        public String getLetterPersonIdCard() {
            return letterPersonIdCard;
        }

        public void setLetterPersonIdCard(String letterPersonIdCard) {
            this.letterPersonIdCard = letterPersonIdCard;
        }

        public String getLetterPersonPhone() {
            return letterPersonPhone;
        }

        public void setLetterPersonPhone(String letterPersonPhone) {
            this.letterPersonPhone = letterPersonPhone;
        }

        public String getRespType() {
            return respType;
        }

        public void setRespType(String respType) {
            this.respType = respType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setCaseNo(String caseNo) {
            this.caseNo = caseNo;
        }

        /**
         * The one placeholder getter in this row: null or an empty string yields "暂无", and a
         * non-empty number is returned unchanged.
         */
        public String getCaseNo() {
            if (TextUtils.isEmpty(caseNo)){
                return "暂无";
            }
            return caseNo;
        }

        public void setCountyLeaders(String countyLeaders) {
            this.countyLeaders = countyLeaders;
        }

        /**
         * County leader text is returned raw, so an absent value shows as null here, while the
         * detail class would show "暂无" for the same empty value.
         */
        public String getCountyLeaders() {
            return countyLeaders;
        }

        public void setResponsibilityUnit(String responsibilityUnit) {
            this.responsibilityUnit = responsibilityUnit;
        }

        public String getResponsibilityUnit() {
            return responsibilityUnit;
        }

        public void setLetterPerson(String letterPerson) {
            this.letterPerson = letterPerson;
        }

        public String getLetterPerson() {
            return letterPerson;
        }

        public void setLetterPersonAddress(String letterPersonAddress) {
            this.letterPersonAddress = letterPersonAddress;
        }

        public String getLetterPersonAddress() {
            return letterPersonAddress;
        }

        public void setMainAppeal(String mainAppeal) {
            this.mainAppeal = mainAppeal;
        }

        public String getMainAppeal() {
            return mainAppeal;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Stored as an int: 1 marks a dispute and 0 none per the case-detail field comment, and a
         * row whose value is never set reads 0.
         */
        public void setIsDefuse(int isDefuse) {
            this.isDefuse = isDefuse;
        }

        public int getIsDefuse() {
            return isDefuse;
        }
    }

    /**
     * Row of the city-leader list and the widest of the four row types, with 15 fields; it is the
     * only one with the city leader, initial case, letter form, date, count and type, and it has
     * no phone or ID card of the letter writer. Only getCaseNo maps null or empty to "暂无".
     */
    public static class CityLeaderList {
        //id
        private String id;
        //案件编号
        private String caseNo;
        //初件
        private String initialHeavyPiece;
        //市委领导
        private String cityLeaders;
        //县委领导
        private String countyLeaders;
        //县委领导电话
        private String countyLeadersPhone;
        //责任单位
        private String responsibilityUnit;
        //上访人
        private String letterPerson;
        //上访人地址
        private String letterPersonAddress;
        //主要诉求
        private String mainAppeal;
        //信访形式（网评；来信/访接待记录;）
        private String letterShape;
        //信访日期
        private String letterDate;
        //信访人数
        private String letterPersonSize;
        //是否有矛盾纠纷
        private int isDefuse;
        //1、来信件；2、来访
        private String type;

        /**
         * Defaults to 0 if never set; any other int, not only 1 or 0, is kept as given.
         */
        public int getIsDefuse() {
            return isDefuse;
        }

        public void setIsDefuse(int isDefuse) {
            this.isDefuse = isDefuse;
        }

        public void setCaseNo(String caseNo) {
            this.caseNo = caseNo;
        }

        /**
         * Same rule as the other rows: null or "" becomes "暂无"; setCaseNo still stores the empty
         * value, so the placeholder exists only on read.
         */
        public String getCaseNo() {
            if (TextUtils.isEmpty(caseNo)){
                return "暂无";
            }
            return caseNo;
        }

        public void setCityLeaders(String cityLeaders) {
            this.cityLeaders = cityLeaders;
        }

        public String getCityLeaders() {
            return cityLeaders;
        }

        public void setCountyLeaders(String countyLeaders) {
            this.countyLeaders = countyLeaders;
        }

        public String getCountyLeaders() {
            return countyLeaders;
        }

        public void setCountyLeadersPhone(String countyLeadersPhone) {
            this.countyLeadersPhone = countyLeadersPhone;
        }

        public String getCountyLeadersPhone() {
            return countyLeadersPhone;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setInitialHeavyPiece(String initialHeavyPiece) {
            this.initialHeavyPiece = initialHeavyPiece;
        }

        /**
         * Returned raw, null included, whereas ActionCaseDetail.getInitialHeavyPiece gives "暂无"
         * for the same empty value.
         */
        public String getInitialHeavyPiece() {
            return initialHeavyPiece;
        }

        public void setLetterDate(String letterDate) {
            this.letterDate = letterDate;
        }

        /**
         * The date stays a string and is never parsed, so its format is whatever was set.
         */
        public String getLetterDate() {
            return letterDate;
        }

        public void setLetterPerson(String letterPerson) {
            this.letterPerson = letterPerson;
        }

        public String getLetterPerson() {
            return letterPerson;
        }

        public void setLetterPersonAddress(String letterPersonAddress) {
            this.letterPersonAddress = letterPersonAddress;
        }

        public String getLetterPersonAddress() {
            return letterPersonAddress;
        }

        public void setLetterPersonSize(String letterPersonSize) {
            this.letterPersonSize = letterPersonSize;
        }

        /**
         * A count held as a string, so no arithmetic or range check happens; "" and null are both
         * returned unchanged.
         */
        public String getLetterPersonSize() {
            return letterPersonSize;
        }

        public void setLetterShape(String letterShape) {
            this.letterShape = letterShape;
        }

        public String getLetterShape() {
            return letterShape;
        }

        public void setMainAppeal(String mainAppeal) {
            this.mainAppeal = mainAppeal;
        }

        public String getMainAppeal() {
            return mainAppeal;
        }

        public void setResponsibilityUnit(String responsibilityUnit) {
            this.responsibilityUnit = responsibilityUnit;
        }

        public String getResponsibilityUnit() {
            return responsibilityUnit;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Compared as text, not an int; values other than the two listed in the field comment, and
         * null, pass through unchanged.
         */
        public String getType() {
            return type;
        }
    }

    /**
     * Row of the county-leader list: id and case number, the county leader and phone, responsible
     * unit, the letter writer's name, address, ID card and phone, appeal and isDefuse. It has no
     * description, which the repeated-matters row does carry; only getCaseNo maps empty values to
     * "暂无".
     */
    public static class CountyLeaderList {
        //id
        private String id;
        //案件编号
        private String caseNo;
        //县委领导
        private String countyLeaders;
        //县委领导电话
        private String countyLeadersPhone;
        //责任单位
        private String responsibilityUnit;
        //上访人
        private String letterPerson;
        //上访人地址
        private String letterPersonAddress;
        //主要诉求
        private String mainAppeal;
        //是否有矛盾纠纷
        private int isDefuse;
        //上访人身份证
        private String letterPersonIdCard;
        //上访人电话
        private String letterPersonPhone;

        /**
         * ID card and phone getters return null when unset; nothing here masks or formats them.
         */
        public String getLetterPersonIdCard() {
            return letterPersonIdCard;
        }

        public void setLetterPersonIdCard(String letterPersonIdCard) {
            this.letterPersonIdCard = letterPersonIdCard;
        }

        public String getLetterPersonPhone() {
            return letterPersonPhone;
        }

        public void setLetterPersonPhone(String letterPersonPhone) {
            this.letterPersonPhone = letterPersonPhone;
        }

        public int getIsDefuse() {
            return isDefuse;
        }

        public void setIsDefuse(int isDefuse) {
            this.isDefuse = isDefuse;
        }

        public void setCaseNo(String caseNo) {
            this.caseNo = caseNo;
        }

        /**
         * Example: setCaseNo(null) then getCaseNo() returns "暂无"; setCaseNo(" ") returns the
         * single space, since TextUtils.isEmpty only tests null and zero length.
         */
        public String getCaseNo() {
            if (TextUtils.isEmpty(caseNo)){
                return "暂无";
            }
            return caseNo;
        }

        public void setCountyLeaders(String countyLeaders) {
            this.countyLeaders = countyLeaders;
        }

        public String getCountyLeaders() {
            return countyLeaders;
        }

        public void setCountyLeadersPhone(String countyLeadersPhone) {
            this.countyLeadersPhone = countyLeadersPhone;
        }

        /**
         * Raw county leader phone, unlike the detail class, whose getter substitutes "暂无".
         */
        public String getCountyLeadersPhone() {
            return countyLeadersPhone;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setLetterPerson(String letterPerson) {
            this.letterPerson = letterPerson;
        }

        public String getLetterPerson() {
            return letterPerson;
        }

        public void setLetterPersonAddress(String letterPersonAddress) {
            this.letterPersonAddress = letterPersonAddress;
        }

        public String getLetterPersonAddress() {
            return letterPersonAddress;
        }

        public void setMainAppeal(String mainAppeal) {
            this.mainAppeal = mainAppeal;
        }

        public String getMainAppeal() {
            return mainAppeal;
        }

        public void setResponsibilityUnit(String responsibilityUnit) {
            this.responsibilityUnit = responsibilityUnit;
        }

        public String getResponsibilityUnit() {
            return responsibilityUnit;
        }
    }

    /**
     * Row of the supervised-items list, the smallest of the four with nine fields and no case
     * number, so it has no placeholder getter: every getter, getId included, returns exactly what
     * was set.
     */
    public static class SupervisionHandlingList {
        //id
        private String id;
        //县委领导
        private String countyLeaders;
        //责任单位
        private String responsibilityUnit;
        //上访人
        private String letterPerson;
        //上访人地址
        private String letterPersonAddress;
        //主要诉求
        private String mainAppeal;
        //是否有矛盾纠纷
        private int isDefuse;
        //上访人身份证
        private String letterPersonIdCard;
        //上访人手机号
        private String letterPersonPhone;

        /**
         * 0 when never set; the int is returned as stored, with no mapping to text.
         */
        public int getIsDefuse() {
            return isDefuse;
        }

        public void setIsDefuse(int isDefuse) {
            this.isDefuse = isDefuse;
        }

        public void setCountyLeaders(String countyLeaders) {
            this.countyLeaders = countyLeaders;
        }

        public String getCountyLeaders() {
            return countyLeaders;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The only identifier in this row, since there is no caseNo; null if never set.
         */
        public String getId() {
            return id;
        }

        public void setLetterPerson(String letterPerson) {
            this.letterPerson = letterPerson;
        }

        public String getLetterPerson() {
            return letterPerson;
        }

        public void setLetterPersonAddress(String letterPersonAddress) {
            this.letterPersonAddress = letterPersonAddress;
        }

        public String getLetterPersonAddress() {
            return letterPersonAddress;
        }

        public void setLetterPersonIdCard(String letterPersonIdCard) {
            this.letterPersonIdCard = letterPersonIdCard;
        }

        public String getLetterPersonIdCard() {
            return letterPersonIdCard;
        }

        public void setLetterPersonPhone(String letterPersonPhone) {
            this.letterPersonPhone = letterPersonPhone;
        }

        public String getLetterPersonPhone() {
            return letterPersonPhone;
        }

        public void setMainAppeal(String mainAppeal) {
            this.mainAppeal = mainAppeal;
        }

        public String getMainAppeal() {
            return mainAppeal;
        }

        public void setResponsibilityUnit(String responsibilityUnit) {
            this.responsibilityUnit = responsibilityUnit;
        }

        public String getResponsibilityUnit() {
            return responsibilityUnit;
        }
    }

    /**
     * The four groups each follow the same accessor pattern: two int counts defaulting to 0, a
     * rate String defaulting to null and a list starting as an empty ArrayList.
     */
    public void setRepetitiveMattersResolved(int repetitiveMattersResolved) {
        this.repetitiveMattersResolved = repetitiveMattersResolved;
    }

    public int getRepetitiveMattersResolved() {
        return repetitiveMattersResolved;
    }

    /**
     * Resolved and unresolved counts are independent ints; with 3 resolved and 1 unresolved, this
     * class holds no total of 4 and computes no rate of 75%, and the rate is only the string given
     * to setRepetitiveMattersResolutionRate.
     */
    public void setRepetitiveMattersUnresolved(int repetitiveMattersUnresolved) {
        this.repetitiveMattersUnresolved = repetitiveMattersUnresolved;
    }

    public int getRepetitiveMattersUnresolved() {
        return repetitiveMattersUnresolved;
    }

    /**
     * The rate is text, so a value such as "75%" is kept in whatever format it is given, and is
     * null when unset.
     */
    public void setRepetitiveMattersResolutionRate(String repetitiveMattersResolutionRate) {
        this.repetitiveMattersResolutionRate = repetitiveMattersResolutionRate;
    }

    public String getRepetitiveMattersResolutionRate() {
        return repetitiveMattersResolutionRate;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show here; passing
     * null replaces the initial empty list and makes the getter return null.
     */
    public void setRepetitiveMattersList(List<RepetitiveMattersList> repetitiveMattersList) {
        this.repetitiveMattersList = repetitiveMattersList;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that adds or clears rows changes
     * this response; it is empty, not null, unless a setter stored null.
     */
    public List<RepetitiveMattersList> getRepetitiveMattersList() {
        return repetitiveMattersList;
    }

    public void setCityLeaderResolved(int cityLeaderResolved) {
        this.cityLeaderResolved = cityLeaderResolved;
    }

    public int getCityLeaderResolved() {
        return cityLeaderResolved;
    }

    public void setCityLeaderUnresolved(int cityLeaderUnresolved) {
        this.cityLeaderUnresolved = cityLeaderUnresolved;
    }

    public int getCityLeaderUnresolved() {
        return cityLeaderUnresolved;
    }

    /**
     * Same text-rate rule as the repeated-matters group; the value is not checked against
     * cityLeaderResolved and cityLeaderUnresolved.
     */
    public void setCityLeaderResolutionRate(String cityLeaderResolutionRate) {
        this.cityLeaderResolutionRate = cityLeaderResolutionRate;
    }

    public String getCityLeaderResolutionRate() {
        return cityLeaderResolutionRate;
    }

    /**
     * Same reference-keeping rule as setRepetitiveMattersList; a null argument makes
     * getCityLeaderList return null.
     */
    public void setCityLeaderList(List<CityLeaderList> cityLeaderList) {
        this.cityLeaderList = cityLeaderList;
    }

    /**
     * Rows here are CityLeaderList objects, the only row type carrying the city leader and type
     * fields.
     */
    public List<CityLeaderList> getCityLeaderList() {
        return cityLeaderList;
    }

    /**
     * County and supervision accessors are interleaved below rather than grouped; each setter
     * still touches only its own field.
     */
    public void setCountyLeaderResolved(int countyLeaderResolved) {
        this.countyLeaderResolved = countyLeaderResolved;
    }

    public int getCountyLeaderResolved() {
        return countyLeaderResolved;
    }

    /**
     * Supervised-item counts default to 0 like the others, so an unset group shows 0 resolved and
     * 0 unresolved.
     */
    public void setSupervisionHandlingResolved(int supervisionHandlingResolved) {
        this.supervisionHandlingResolved = supervisionHandlingResolved;
    }

    public int getSupervisionHandlingResolved() {
        return supervisionHandlingResolved;
    }

    public void setCountyLeaderUnresolved(int countyLeaderUnresolved) {
        this.countyLeaderUnresolved = countyLeaderUnresolved;
    }

    public int getCountyLeaderUnresolved() {
        return countyLeaderUnresolved;
    }

    public void setSupervisionHandlingUnresolved(int supervisionHandlingUnresolved) {
        this.supervisionHandlingUnresolved = supervisionHandlingUnresolved;
    }

    public int getSupervisionHandlingUnresolved() {
        return supervisionHandlingUnresolved;
    }

    public void setCountyLeaderResolutionRate(String countyLeaderResolutionRate) {
        this.countyLeaderResolutionRate = countyLeaderResolutionRate;
    }

    /**
     * Returns null, not "暂无", when no county rate was set.
     */
    public String getCountyLeaderResolutionRate() {
        return countyLeaderResolutionRate;
    }

    public void setSupervisionHandlingResolutionRate(String supervisionHandlingResolutionRate) {
        this.supervisionHandlingResolutionRate = supervisionHandlingResolutionRate;
    }

    public String getSupervisionHandlingResolutionRate() {
        return supervisionHandlingResolutionRate;
    }

    /**
     * Keeps the caller's list; a null argument replaces the initial empty ArrayList.
     */
    public void setCountyLeaderList(List<CountyLeaderList> countyLeaderList) {
        this.countyLeaderList = countyLeaderList;
    }

    public List<CountyLeaderList> getCountyLeaderList() {
        return countyLeaderList;
    }

    public void setSupervisionHandlingList(List<SupervisionHandlingList> supervisionHandlingList) {
        this.supervisionHandlingList = supervisionHandlingList;
    }

    /**
     * Empty list by default; rows are SupervisionHandlingList objects, which have no caseNo and so
     * no placeholder getter.
     */
    public List<SupervisionHandlingList> getSupervisionHandlingList() {
        return supervisionHandlingList;
    }
}
