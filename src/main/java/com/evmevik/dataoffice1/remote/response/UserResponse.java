/*
 * User details with an ID card number and a list of organizations, each naming one org; the list
 * is null when absent.
 */
package com.evmevik.dataoffice1.remote.response;

import java.util.List;

/**
 * 用户详情（组织、证件号）
 */
public class UserResponse {
    private String idCardNo;
    private List<UcUserOrgDTOListBean> ucUserOrgDTOList;

    public String getIdCardNo() {
        return idCardNo;
    }

    public List<UcUserOrgDTOListBean> getUcUserOrgDTOList() {
        return ucUserOrgDTOList;
    }

    public static class UcUserOrgDTOListBean {
        private String orgName;

        public String getOrgName() {
            return orgName;
        }
    }
}
