package com.jaltano.sdk.union.iapi;

/**
 * SDKManager 的类型标识, 无方法
 */
public interface ISDKManager {
}
