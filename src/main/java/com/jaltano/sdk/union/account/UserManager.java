/*
 * Owns the process-wide current UserInfo and writes remembered accounts through PersonService.
 * storeUserInfo deletes any row with the same user name before saving, so storing an account again
 * replaces it instead of duplicating it. saveLoginToken updates the matching row in place.
 */
package com.jaltano.sdk.union.account;

import android.app.Activity;

import com.jaltano.sdk.union.common.TimeUtil;
import com.jaltano.sdk.union.database.PersonService;

/**
 * 当前登录的用户, 以及记住的账号(用户表)
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    /**
     * Final, so callers change fields on this one object rather than replacing it.
     */
    private final UserInfo userInfo = new UserInfo();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 当前登录的用户, 不为null
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 记住账号: 每个账号名一行, 最新的在前
     */
    public void storeUserInfo(Activity activity, UserInfo info, String normalPass) {
        PersonService service = new PersonService(activity);
        service.delete(info.getUserName());
        service.save(info.getUserName(), info.getPassword(), info.getStatus(), TimeUtil.unixTime(), normalPass);
    }

    /**
     * token 存在该账号的 reserved1 列
     */
    public void saveLoginToken(Activity activity, String username, String token) {
        new PersonService(activity).update("reserved1", token, "name", username);
    }
}
