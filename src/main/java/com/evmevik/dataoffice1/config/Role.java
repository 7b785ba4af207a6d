/*
 * Defines the user roles: each has a string code, a Chinese display name and an integer number.
 * getRoleNameByCode turns a code into its name. The isGridMember, isLeaderMember and
 * isDisposerMember methods group codes into categories by exact string comparison against the
 * constants' current codes. Because the setters mutate the shared constants, changing a code at
 * runtime also changes every later lookup and category check.
 */
package com.evmevik.dataoffice1.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum Role {
    /**
     * Codes are not unique: NPC_DEPUTY and COMPRESS_INOFFICIAL both use "301" with the same name,
     * so a lookup by code cannot tell them apart.
     */
    GRID_MEMBER("20", "网格员", 100),
    GRID_MEMBER_INFO("201", "信息员",101),
    GRID_MEMBER_PROPERTY_MANAGER("202", "物业管理员",102),
    GRID_MEMBER_GUIDE("203", "网格指导员",103),
    GRID_ADMIN("21", "专职网格员",200),
    COMMUNITY_SECRETARY("22", "社区书记",300),
    STREET_SECRETARY("23", "街道工作人员", 400),
    AREA_SECRETARY("24", "区政府工作人员",500),
    NPC_DEPUTY("301", "人大代表",301),
    DISPOSER("25","处置员",600),
    VISITOR("00", "游客",10),
    MASSES("10", "群众",20),
    PROPERTY_SPECIALIST("40", "物业专员",30),
    EXPERT("30", "智囊平台专家",40),
    ENTERPRISE("50", "企业",50),
    MAINTAIN("11","物业",11),
    COMPRESS_INOFFICIAL("301", "人大代表",301),
    COMPRESS_OFFICIAL("302", "人大代表",302),
    COMPRESS_REGION_ADMIN("303", "智慧人大区管理员",303),
    COMPRESS_STATION_ADMIN("304", "智慧人大家站管理员",304),
    COMPRESS_STATION_ADMIN1("305", "区人大领导",305),
    COMPRESS_STATION_ADMIN2("306", "慧人大普通代表",306),
    COMPRESS_STATION_ADMIN3("307", "家站领导",307);

    private String roleCode;
    private String roleName;
    /**
     * Carried per constant and exposed only through getNumber/setNumber here; nothing in this enum
     * reads it.
     */
    private int number;

    /**
     * Returns "" for null, empty or unmatched codes. The scan follows the list order below, not
     * declaration order, and stops at the first hit. For "301", NPC_DEPUTY is added before
     * COMPRESS_INOFFICIAL and wins; both give the same name.
     */
    public static String getRoleNameByCode(String roleCode) {
        String returnStr = "";
        if (TextUtils.isEmpty(roleCode)) {
            return returnStr;
        }
        List<Role> list = new ArrayList<>();
        list.add(Role.GRID_MEMBER);
        list.add(Role.GRID_MEMBER_PROPERTY_MANAGER);
        list.add(Role.GRID_MEMBER_GUIDE);
        list.add(Role.GRID_MEMBER_INFO);
        list.add(Role.GRID_ADMIN);
        list.add(Role.COMMUNITY_SECRETARY);
        list.add(Role.STREET_SECRETARY);
        list.add(Role.AREA_SECRETARY);
        list.add(Role.VISITOR);
        list.add(Role.MASSES);
        list.add(Role.PROPERTY_SPECIALIST);
        list.add(Role.EXPERT);
        list.add(Role.ENTERPRISE);
        list.add(Role.DISPOSER);
        list.add(Role.NPC_DEPUTY);
        list.add(Role.MAINTAIN);
        list.add(Role.COMPRESS_INOFFICIAL);
        list.add(Role.COMPRESS_OFFICIAL);
        list.add(Role.COMPRESS_REGION_ADMIN);
        list.add(Role.COMPRESS_STATION_ADMIN);
        list.add(Role.COMPRESS_STATION_ADMIN1);
        list.add(Role.COMPRESS_STATION_ADMIN2);
        list.add(Role.COMPRESS_STATION_ADMIN3);

        for (Role role : list) {
            if (TextUtils.equals(role.roleCode, roleCode)) {
                returnStr = role.roleName;
                break;
            }
        }
        list.clear();
        return returnStr;
    }

    private Role(String roleCode, String roleName, int number) {
        this.roleCode = roleCode;
        this.roleName = roleName;
        this.number=number;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Accepts only "201", "202", "203" and "21"; the plain GRID_MEMBER code "20" returns false. A
     * null code returns false before any equals call.
     */
    public static boolean isGridMember(String roleCode) {
        if(roleCode==null){
            return false;
        }
        return roleCode.equals(GRID_MEMBER_INFO.getRoleCode())
                || roleCode.equals(GRID_MEMBER_PROPERTY_MANAGER.getRoleCode())
                || roleCode.equals(GRID_MEMBER_GUIDE.getRoleCode())
                || roleCode.equals(GRID_ADMIN.getRoleCode());
    }

    /**
     * True only for "22", "23" and "24".
     */
    public static boolean isLeaderMember(String roleCode) {
        if(roleCode==null){
            return false;
        }
        return roleCode.equals(COMMUNITY_SECRETARY.getRoleCode())
                || roleCode.equals(STREET_SECRETARY.getRoleCode())
                || roleCode.equals(AREA_SECRETARY.getRoleCode());
    }

    /**
     * True for "25" and "301" through "304". Since "301" is shared, an NPC_DEPUTY code also counts
     * here. "305" to "307" return false.
     */
    public static boolean isDisposerMember(String roleCode) {
        if(roleCode==null){
            return false;
        }
        return roleCode.equals(DISPOSER.getRoleCode())
                || roleCode.equals(COMPRESS_INOFFICIAL.getRoleCode())
                || roleCode.equals(COMPRESS_OFFICIAL.getRoleCode())
                || roleCode.equals(COMPRESS_REGION_ADMIN.getRoleCode())
                || roleCode.equals(COMPRESS_STATION_ADMIN.getRoleCode());
    }


}
