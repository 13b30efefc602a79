/*
 * Sends account requests as form posts and turns each JSON reply into a result code for an
 * ICallback. Each public call builds parameters that begin with the app key. Most calls go through
 * request, which adds the action name to the account base URL, and then through post. The handler
 * in post maps the server's ret field onto the four codes the caller passes in. Login and sign-up
 * also pass through signIn, which updates the shared UserInfo before the caller's callback runs.
 * Login, sign-up and the sign-up info request use the retrying client path; the other calls post
 * once.
 */
package com.jaltano.sdk.union.account;

import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.network.RetryRequest;
import com.jaltano.sdk.union.util.Cryptography;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号请求, 结果在主线程回调
 */
public class UserAction {

    /**
     * request appends the action name to this base URL; for example, action "sendSms" is posted to
     * OAUTH_URL + "sendSms".
     */
    private static final String OAUTH_URL = "https://oauth.sdk.example/user/";

    /**
     * Created when the class loads, so getInstance needs no null check or locking.
     */
    private static final UserAction instance = new UserAction();

    public static UserAction getInstance() {
        return instance;
    }

    /**
     * 登录: 0 成功(服务器的用户数据), 1 失败(msg), 38 需要先实名认证(msg)
     */
    public void login(String userName, String password, ICallback callback) {
        signIn("login", "login", userName, password, callback);
    }

    /**
     * 发送与保存的密码形式
     */
    public String generatePassword(String plain) {
        // SignUpFragment passes this digest, not the typed text, to signUp and stores it as the
        // account password.
        return Cryptography.md5(plain);
    }

    /**
     * 短信验证码: 22 已发送, 21 被拒, 170 网络失败, 240 无法解析
     */
    public void requestSMSCode(String tel, String type, ICallback callback) {
        RequestParams params = params("tel", tel);
        params.put("type", type);
        // A reply with ret 2 still reports 38 here, because post maps ret 2 to 38 for every
        // request.
        request("sendSms", params, null, 22, 21, 170, 240, callback);
    }

    /**
     * 重置密码: 26 成功, 25 被拒, 170 网络失败, 240 无法解析
     */
    public void resetPassword(String tel, String code, String password, ICallback callback) {
        RequestParams params = params("tel", tel);
        params.put("code", code);
        params.put("password", password);
        request("resetPwd", params, null, 26, 25, 170, 240, callback);
    }

    /**
     * 实名信息: 38 带 name, id, isOpen; 39 被拒, 170 网络失败, 240 无法解析
     */
    public void checkRealName(String userName, ICallback callback) {
        request("realNameInfo", params("username", userName), null, 38, 39, 170, 240, callback);
    }

    /**
     * 提交实名: 0 成功, 1 失败(msg)
     */
    public void realName(String userName, String name, String idCard, ICallback callback) {
        RequestParams params = params("username", userName);
        params.put("name", name);
        params.put("id_card", idCard);
        // Failure, network error and unparsable reply all become code 1, so callers see only 0 or
        // 1, or 38 if the server returns ret 2.
        request("realName", params, null, 0, 1, 1, 1, callback);
    }

    /**
     * 快速注册推荐的账号密码: 0 带 username, password; 1 失败(msg)
     */
    public void getSignUpInfo(ICallback callback) {
        // Posts straight to the URL from RetryRequest instead of OAUTH_URL. It passes a retry
        // type, so post takes the retrying client path.
        post(RetryRequest.getInstance().getSign_Up_Info_Url(), new RequestParams("appid", SdkInfo.getInstance().getAppKey()),
                "get_sign_up_info", 0, 1, 1, 1, callback);
    }

    /**
     * 注册并登录: 0 成功(服务器的用户数据), 1 失败(msg)
     */
    public void signUp(String userName, String password, ICallback callback) {
        signIn("register", "sign_up", userName, password, callback);
    }

    /**
     * 登录成功时记下用户与token; 需要实名时只记下账号名, 供实名认证使用
     */
    private void signIn(String action, String retryType, final String userName, final String password, final ICallback callback) {
        RequestParams params = params("username", userName);
        params.put("password", password);
        // The wrapper runs before the caller's callback, so when the caller sees 0 the shared
        // UserInfo already holds the name, password, uid and token.
        request(action, params, retryType, 0, 1, 1, 1, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                UserInfo user = UserManager.getInstance().getUserInfo();
                // Code 38 means the server wants real-name verification. Only the name is kept,
                // and RealNameFragment reads it back from getUserInfo().getUserName().
                if (retCode == 0 || retCode == 38) {
                    user.setUserName(userName);
                }
                if (retCode == 0) {
                    user.setPassword(password);
                    // optString gives "" when uid or access_token is missing, so a success without
                    // them stores empty strings rather than null.
                    user.setUid(data.optString("uid"));
                    user.setAccessToken(data.optString("access_token"));
                }
                callback.onFinished(retCode, data);
            }
        });
    }

    /**
     * Every request starts with appid from SdkInfo plus one given pair; callers add the rest with
     * put.
     */
    private RequestParams params(String key, String value) {
        RequestParams params = new RequestParams("appid", SdkInfo.getInstance().getAppKey());
        params.put(key, value);
        return params;
    }

    private void request(String action, RequestParams params, String retryType, int okCode, int refusedCode,
                         int failCode, int badCode, ICallback callback) {
        post(OAUTH_URL + action, params, retryType, okCode, refusedCode, failCode, badCode, callback);
    }

    /**
     * 服务器 ret 1 回调 okCode 和 content, ret 2(需要实名)回调 38, 其余回调 refusedCode 和 msg;
     * 请求失败回调 failCode, 无法解析回调 badCode. retryType 为null时只请求一次
     */
    private void post(String url, RequestParams params, String retryType, final int okCode, final int refusedCode,
                      final int failCode, final int badCode, final ICallback callback) {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                JSONObject json;
                try {
                    // A body that is not a JSON object, such as an HTML page returned with status
                    // 200, ends in badCode.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    callback.onFinished(badCode, MyCommon.jsonMsg("出错啦~"));
                    return;
                }
                // optInt gives 0 when ret is missing, and that case falls into the refused branch.
                int ret = json.optInt("ret");
                if (ret == 1) {
                    JSONObject content = json.optJSONObject("content");
                    // Example: {"ret":1,"content":{"uid":"7"}} reports okCode with {"uid":"7"}.
                    // Without content, the whole reply object is passed instead.
                    callback.onFinished(okCode, content == null ? json : content);
                } else {
                    // ret 2 becomes 38 whatever refusedCode is, so a login reply
                    // {"ret":2,"msg":"x"} reports 38 with msg x. Any other ret, such as 0 or 3,
                    // reports refusedCode.
                    callback.onFinished(ret == 2 ? 38 : refusedCode, MyCommon.jsonMsg(json.optString("msg")));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport error or a non-2xx status lands here with failCode, and the response
                // body is ignored.
                callback.onFinished(failCode, MyCommon.jsonMsg("网络出错啦~"));
            }
        };
        // A null retryType means one plain post; otherwise post_2 hands the handler to
        // RetryRequest.
        if (retryType == null) {
            AsyncHttpClientInstance.post(url, params, handler);
        } else {
            AsyncHttpClientInstance.post_2(url, params, retryType, handler);
        }
    }
}
