/*
 * Maps two-digit identity-document type codes to their Chinese document names. getCardNameByType
 * compares the code as a string against each constant and returns the matching name. An empty or
 * unknown code yields an empty string rather than null.
 */
package com.evmevik.dataoffice1.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum IdCardType {
    IDENTITY_CARD("01", "居民身份证（户口簿）"),
    LIBERATION("02", "中国人民解放军军官证"),
    POLICE("03", "中国人民武装警察警官证"),
    HONGKONG_MACAU_PASS("04", "香港特区护照/港澳居民来往内地通行证"),
    MACAU_HONGKONG_PASS("05", "澳门特区护照/港澳居民来往内地通行证"),
    TAIWAN("06", "台湾居民来往大陆通行证"),
    FOREIGNER_FOREVER("07", "外国人永久居留证"),
    FOREIGNER_PASSPORT("08", "外国人护照"),
    HANDICAPPED("09", "残疾人证"),
    MILITARY_MARTYRS("10", "军烈属证明"),
    FOREIGNER_WORK("11", "外国人就业证"),
    FOREIGNER_EXPERT("12", "外国专家证"),
    FOREIGNER_FOREVER_REPORTER("13", "外国人常驻记者证"),
    TAIWAN_HONGKONG_MACAU_WORK("14", "台港澳人员就业证"),
    RETURN_CHINA_COME_CHINA_EXPERT("15", "回国（来华）定居专家证"),
    SOCIAL_SECURITY_CART("90", "社会保障卡"),
    OTHER("99", "其他身份证件");

    private String cardType;
    private String cardName;

    IdCardType(String cardType, String cardName) {
        this.cardType = cardType;
        this.cardName = cardName;
    }

    /**
     * Matching is exact string equality, so "1" does not find "01" and the caller must pass the
     * zero-padded form. For example, "90" returns the social security card name. The list is
     * rebuilt on every call in declaration order, and the loop stops at the first hit.
     */
    public static String getCardNameByType(String cardType) {
        String returnStr = "";
        // TextUtils.isEmpty treats null and "" alike, so both return early with "".
        // TextUtils.equals would also treat null safely.
        if (TextUtils.isEmpty(cardType)) {
            return returnStr;
        }
        List<IdCardType> list = new ArrayList<>();
        list.add(IdCardType.IDENTITY_CARD);
        list.add(IdCardType.LIBERATION);
        list.add(IdCardType.POLICE);
        list.add(IdCardType.HONGKONG_MACAU_PASS);
        list.add(IdCardType.MACAU_HONGKONG_PASS);
        list.add(IdCardType.TAIWAN);
        list.add(IdCardType.FOREIGNER_FOREVER);
        list.add(IdCardType.FOREIGNER_PASSPORT);
        list.add(IdCardType.HANDICAPPED);
        list.add(IdCardType.MILITARY_MARTYRS);
        list.add(IdCardType.FOREIGNER_WORK);
        list.add(IdCardType.FOREIGNER_EXPERT);
        list.add(IdCardType.FOREIGNER_FOREVER_REPORTER);
        list.add(IdCardType.TAIWAN_HONGKONG_MACAU_WORK);
        list.add(IdCardType.RETURN_CHINA_COME_CHINA_EXPERT);
        list.add(IdCardType.SOCIAL_SECURITY_CART);
        list.add(IdCardType.OTHER);


        for (IdCardType idCardType : list) {
            if (TextUtils.equals(idCardType.cardType, cardType)) {
                returnStr = idCardType.cardName;
                break;
            }
        }
        list.clear();
        return returnStr;
    }
}
