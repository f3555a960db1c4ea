/*
 * Generic callback with a typed success result and a failure carrying a code and exception.
 */
package com.gallalia.gk.callback;

/**
 * http请求回调接口
 * 
 *
 */
public interface RestCallback<T> {

	void onSuccess(T t);

	void onFailure(int restCode, Throwable throwableException);

}
