/*
 * Immutable wrapper that carries a parsed bean from SubmitTask to its listener, which casts
 * getObject to the bean class it asked for.
 */
package com.valvibex.http;

/**
 * 服务器返回结果，object为解析后的实体对象
 */
public class ApiResponse<T> {
	private T object;

	public ApiResponse(T object) {
		this.object = object;
	}

	public T getObject() {
		return object;
	}
}
