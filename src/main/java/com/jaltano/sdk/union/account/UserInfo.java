/*
 * Holds one account's name, the password exactly as passed to the server, uid, access token and a
 * status code, as plain mutable fields. UserManager keeps one shared instance for the current
 * user, and SignUpFragment fills a separate one for storage.
 */
package com.jaltano.sdk.union.account;

/**
 * 账号信息
 */
public class UserInfo {

    private String userName;
    private String password;
    private String uid;
    private String accessToken;
    /**
     * Saved with remembered accounts; SignUpFragment sets it to 16.
     */
    private int status;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
