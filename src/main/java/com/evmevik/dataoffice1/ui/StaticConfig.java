/*
 * Holds constant strings shared by the UI: app-link codes, two fully qualified activity class
 * names, a default load-failure message and the name of a user-agent setting key.
 */
package com.evmevik.dataoffice1.ui;

public class StaticConfig {

    /**
     * Each code is SCAPP_001_ followed by three digits; MORE_APP uses 999, apart from the 001–015
     * run.
     */
    public interface IAppLink {
        String TO_DO_CENTER = "SCAPP_001_001";
        String INCIDENT_REPORTING = "SCAPP_001_002";
        String CERTIFICATE_AUTHENTICATION = "SCAPP_001_003";
        String ADDRESS_LIST = "SCAPP_001_004";
        String WORK_ATTENDANCE = "SCAPP_001_005";
        String GRID_MANAGEMENT = "SCAPP_001_006";
        String MICRO_WISH = "SCAPP_001_007";
        String TEMPERATURE_REPORT = "SCAPP_001_008";
        String VOLUNTEER_SERVICE = "SCAPP_001_009";
        String SUPERVISION_AND_MANAGEMENT = "SCAPP_001_010";
        String DEPARTMENT_NEWS = "SCAPP_001_011";
        String POLICY_CENTER = "SCAPP_001_012";
        String COMMUNITY_NEWS = "SCAPP_001_013";
        String NEWS_CENTER = "SCAPP_001_014";
        String GRID_TASK = "SCAPP_001_015";
        String MORE_APP = "SCAPP_001_999";

        /**
         * Unlike the codes above, these two hold fully qualified activity class names.
         */
        String FACE_RECOGNIZE = "com.evmevik.dataoffice1.ui.facerecognize.FaceCameraActivity";
        String ACTION_LIST = "com.evmevik.dataoffice1.ui.home.ActionListActivity";
    }

    /**
     * Chinese-language message asking the user to retry later after a network or server failure.
     */
    public static final String DEFAULT_LOADING_FAILED_TEXT = "网络/服务器不太给力，请稍后重试！";

    public static final String SET_USER_AGENT_KEY = "set_user_agent_key";

}
