/*
 * Holds three public string constants for other code to share; the class has no behaviour.
 */
package com.evmevik.dataoffice1.ui.my.field;

public class MyField {

    /**
     * 修改手机或邮箱
     */
    public static final String MODIFY_PHONE_OR_EMAIL = "modify phone or email";
    public static final String GO_TO_MODIFY_RESULT = "phone, email or pwd result";
    public static final String FINISH_ACTIVITY = "finish_activity";
}
