/*
 * Holds the result of validating the login form. One constructor carries per-field error resource
 * ids and always marks the form invalid; the other carries no errors and takes the validity flag
 * as given.
 */
package com.evmevik.dataoffice1.ui.login;

/**
 * Data validation state of the login form.
 */
class LoginFormState {
    /**
     * Each error field holds a nullable resource id, where null means that field has no error.
     */
    private Integer usernameError;
    private Integer passwordError;
    private Integer chaptchaError;
    private boolean isDataValid;

    LoginFormState(Integer usernameError, Integer passwordError, Integer chaptchaError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.chaptchaError = chaptchaError;
        this.isDataValid = false;
    }

    LoginFormState(boolean isDataValid) {
        this.usernameError = null;
        this.passwordError = null;
        this.chaptchaError = null;
        this.isDataValid = isDataValid;
    }

    Integer getUsernameError() {
        return usernameError;
    }

    Integer getPasswordError() {
        return passwordError;
    }

    Integer getChaptchaError() {
        return chaptchaError;
    }

    boolean isDataValid() {
        return isDataValid;
    }
}
