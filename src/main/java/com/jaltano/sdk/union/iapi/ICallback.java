package com.jaltano.sdk.union.iapi;

import org.json.JSONObject;

/**
 * 结果回调, retCode 为结果码, data 为附带的数据(可为null)
 */
public interface ICallback {
    void onFinished(int retCode, JSONObject data);
}
