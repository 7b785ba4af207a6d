/*
 * Maps the numeric gender codes 1, 2 and 9 to Chinese display labels. getGenderDescByCode walks
 * the constants in declaration order and returns the first matching label, or an empty string when
 * no code matches. The setters change a constant for every caller in the process, including later
 * lookups.
 */
package com.evmevik.dataoffice1.config;

import java.util.ArrayList;
import java.util.List;

public enum Gender {

    MALE(1, "男"),
    FEMALE(2, "女"),
    UNSTATED(9, "未说明性别");

    // 成员变量
    private int code;
    private String genderDesc;

    public static String getGenderDescByCode(int code) {
        String returnStr = "";
        List<Gender> list = new ArrayList<>();
        list.add(Gender.MALE);
        list.add(Gender.FEMALE);
        list.add(Gender.UNSTATED);
        for (Gender gender : list) {
            if (gender.getCode() == code) {
                returnStr = gender.getGenderDesc();
                break;
            }
        }
        list.clear();

        return returnStr;
    }

    // 构造方法
    private Gender(int code, String genderDesc) {
        this.code = code;
        this.genderDesc = genderDesc;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getGenderDesc() {
        return genderDesc;
    }

    public void setGenderDesc(String genderDesc) {
        this.genderDesc = genderDesc;
    }
}
