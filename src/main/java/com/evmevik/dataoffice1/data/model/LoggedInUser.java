/*
 * Serializable profile of the signed-in user. Most fields are read-only; phone, email, account and
 * avatar have setters so they can be updated locally. Grid names sit two lists deep: grids holds
 * GridsBean entries, and each of those holds GridBean entries with a name.
 */
package com.evmevik.dataoffice1.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 当前登录用户信息，保存到文件，因此需要可序列化
 */
public class LoggedInUser implements Serializable {
    /**
     * With no serialVersionUID declared, the serial version is computed from the class shape, so
     * adding or removing fields can make stored serialized copies unreadable.
     */
    private String userId;
    private String account;
    private String realName;
    private String phone;
    private String email;
    private String avatar;
    private String jobDesc;
    private String orgFullPath;
    private String enablePassword;
    private String cardType;
    private String cardNum;
    private List<GridsBean> grids;

    public String getUserId() {
        return userId;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public String getOrgFullPath() {
        return orgFullPath;
    }

    public String getEnablePassword() {
        return enablePassword;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public List<GridsBean> getGrids() {
        return grids;
    }

    /**
     * The nested classes implement Serializable too; otherwise serializing a user with grids would
     * throw NotSerializableException.
     */
    public static class GridsBean implements Serializable {
        private List<GridBean> grid;

        public List<GridBean> getGrid() {
            return grid;
        }

        public static class GridBean implements Serializable {
            private String gridName;

            public String getGridName() {
                return gridName;
            }
        }
    }
}
