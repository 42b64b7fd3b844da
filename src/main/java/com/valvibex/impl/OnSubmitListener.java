/*
 * Callback given to SubmitTask; onSubmitSuccess receives the response, and its getObject holds the
 * parsed bean.
 */
package com.valvibex.impl;

import com.valvibex.http.ApiResponse;

public interface OnSubmitListener {
	public void onSubmitSuccess(ApiResponse<Object> result);
}
