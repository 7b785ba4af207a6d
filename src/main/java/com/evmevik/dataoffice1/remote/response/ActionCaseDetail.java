/*
 * Holds the full detail of one case for display: case number, city and county leaders, the county
 * leader's phone, responsible unit, the letter writer's name, address, ID card and phone, appeal,
 * description, letter date, count and form, plus type and isDefuse. Almost every string getter
 * swaps a null or empty value for the placeholder "暂无" through TextUtils.isEmpty, so a view can
 * show the text without null checks; only getId and getType return the raw value. Setters store
 * values unchanged, and getters never assign, so the placeholder never reaches the fields
 * themselves.
 */
package com.evmevik.dataoffice1.remote.response;

import android.text.TextUtils;

public class ActionCaseDetail {

    private String id;
    private String caseNo;
    private String countyLeaders;//县委领导
    private String countyLeadersPhone;//县委领导电话
    private String responsibilityUnit;//其他责任单位
    private String letterPerson;//来信人
    private String letterPersonAddress;//来信人地址
    private String mainAppeal;//主要诉求
    private String description;//事件描述
    private String initialHeavyPiece;//初件
    private String letterDate;//来信日期
    private String letterPersonSize;//来信人数
    private String letterShape;//来信形式
    private String letterPersonIdCard;//身份证
    /**
     * A string, so compare it against "1" or "2" as text; unlike most getters here, getType
     * returns null when unset.
     */
    private String type;//1、来信件；2、来访
    private String letterPersonPhone;
    private String cityLeaders;
    /**
     * Primitive int, so it is 0 when never set, which by the field comment reads as no dispute;
     * any value other than 1 or 0 is kept as is.
     */
    private int isDefuse;//1:有矛盾纠纷   0：无矛盾纠纷

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so both give "暂无"; a string
     * of spaces is not empty and is returned unchanged.
     */
    public String getLetterPersonPhone() {
        if (TextUtils.isEmpty(letterPersonPhone)){
            return "暂无";
        }
        return letterPersonPhone;
    }

    public void setLetterPersonPhone(String letterPersonPhone) {
        this.letterPersonPhone = letterPersonPhone;
    }



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * No placeholder here: an unset id returns null, so callers that pass the id on must check it
     * themselves.
     */
    public String getId() {
        return id;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    /**
     * Example: after setCaseNo("") this returns "暂无", while after setCaseNo("A1") it returns "A1".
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
        if (TextUtils.isEmpty(countyLeaders)){
            return "暂无";
        }
        return countyLeaders;
    }

    public String getCityLeaders() {
        if (TextUtils.isEmpty(cityLeaders)){
            return "暂无";
        }
        return cityLeaders;
    }

    public void setCityLeaders(String cityLeaders) {
        this.cityLeaders = cityLeaders;
    }

    public String getCountyLeadersPhone() {
        if (TextUtils.isEmpty(countyLeadersPhone)){
            return "暂无";
        }
        return countyLeadersPhone;
    }

    public void setCountyLeadersPhone(String countyLeadersPhone) {
        this.countyLeadersPhone = countyLeadersPhone;
    }

    public void setResponsibilityUnit(String responsibilityUnit) {
        this.responsibilityUnit = responsibilityUnit;
    }

    public String getResponsibilityUnit() {
        if (TextUtils.isEmpty(responsibilityUnit)){
            return "暂无";
        }
        return responsibilityUnit;
    }

    public void setLetterPerson(String letterPerson) {
        this.letterPerson = letterPerson;
    }

    public String getLetterPerson() {
        if (TextUtils.isEmpty(letterPerson)){
            return "暂无";
        }
        return letterPerson;
    }

    public void setLetterPersonAddress(String letterPersonAddress) {
        this.letterPersonAddress = letterPersonAddress;
    }

    public String getLetterPersonAddress() {
        if (TextUtils.isEmpty(letterPersonAddress)){
            return "暂无";
        }
        return letterPersonAddress;
    }

    public void setMainAppeal(String mainAppeal) {
        this.mainAppeal = mainAppeal;
    }

    public String getMainAppeal() {
        if (TextUtils.isEmpty(mainAppeal)){
            return "暂无";
        }
        return mainAppeal;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        if (TextUtils.isEmpty(description)){
            return "暂无";
        }
        return description;
    }

    public void setInitialHeavyPiece(String initialHeavyPiece) {
        this.initialHeavyPiece = initialHeavyPiece;
    }

    public String getInitialHeavyPiece() {
        if (TextUtils.isEmpty(initialHeavyPiece)){
            return "暂无";
        }
        return initialHeavyPiece;
    }

    public void setLetterDate(String letterDate) {
        this.letterDate = letterDate;
    }

    /**
     * The date is kept as a string and never parsed, so any format given passes through; only null
     * or empty becomes the placeholder.
     */
    public String getLetterDate() {
        if (TextUtils.isEmpty(letterDate)){
            return "暂无";
        }
        return letterDate;
    }

    public void setLetterPersonSize(String letterPersonSize) {
        this.letterPersonSize = letterPersonSize;
    }

    /**
     * The letter-writer count is a string, not a number, so it is returned as text and never
     * checked for range.
     */
    public String getLetterPersonSize() {
        if (TextUtils.isEmpty(letterPersonSize)){
            return "暂无";
        }
        return letterPersonSize;
    }

    public void setLetterShape(String letterShape) {
        this.letterShape = letterShape;
    }

    public String getLetterShape() {
        if (TextUtils.isEmpty(letterShape)){
            return "暂无";
        }
        return letterShape;
    }

    public void setLetterPersonIdCard(String letterPersonIdCard) {
        this.letterPersonIdCard = letterPersonIdCard;
    }

    public String getLetterPersonIdCard() {
        if (TextUtils.isEmpty(letterPersonIdCard)){
            return "暂无";
        }
        return letterPersonIdCard;
    }

    public void setIsDefuse(int isDefuse) {
        this.isDefuse = isDefuse;
    }

    public int getIsDefuse() {
        return isDefuse;
    }
}
