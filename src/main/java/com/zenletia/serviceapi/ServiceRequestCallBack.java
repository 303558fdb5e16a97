/*
 * Callback pair for service calls: typed result, or error code and message.
 */
package com.zenletia.serviceapi;

public abstract class ServiceRequestCallBack<T> {
	public abstract void onSuccess(T t);
	public abstract void onFailure(int code, String error);
}
