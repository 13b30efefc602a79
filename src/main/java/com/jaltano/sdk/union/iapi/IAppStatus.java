package com.jaltano.sdk.union.iapi;

/**
 * UnionSDK 的类型标识, 无方法
 */
public interface IAppStatus {
}
